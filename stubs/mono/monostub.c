/*
 * Stand-in for the native half of the Xamarin.Android runtime (a host program that is not here).
 * mono.android.Runtime binds each registered n_* method to one trampoline of the fixed table below.
 * Every registered descriptor takes at most six reference, int or boolean arguments and returns
 * void, boolean or a reference, so one C shape serves them all on x86-64 and arm64: the trampoline
 * boxes the arguments by the descriptor and calls the static Java dispatcher Runtime.dispatch.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define SLOTS 200

static jclass runtime, objectClass, integerClass, booleanClass;
static jmethodID dispatch, integerValueOf, booleanValueOf, booleanValue;
static char kinds[SLOTS][8];
static char returns[SLOTS];

static jlong call (JNIEnv *env, int slot, jobject self, jlong a0, jlong a1, jlong a2, jlong a3, jlong a4, jlong a5)
{
	jlong a[6] = { a0, a1, a2, a3, a4, a5 };
	int n = (int) strlen (kinds[slot]);
	jobjectArray args = (*env)->NewObjectArray (env, n, objectClass, NULL);
	for (int i = 0; i < n; i++) {
		jobject value;
		if (kinds[slot][i] == 'I')
			value = (*env)->CallStaticObjectMethod (env, integerClass, integerValueOf, (jint) a[i]);
		else if (kinds[slot][i] == 'Z')
			value = (*env)->CallStaticObjectMethod (env, booleanClass, booleanValueOf, (jboolean) (a[i] & 0xff));
		else
			value = (jobject) (intptr_t) a[i];
		(*env)->SetObjectArrayElement (env, args, i, value);
	}
	jobject result = (*env)->CallStaticObjectMethod (env, runtime, dispatch, slot, self, args);
	if ((*env)->ExceptionCheck (env) || result == NULL)
		return 0;
	if (returns[slot] == 'Z')
		return (*env)->CallBooleanMethod (env, result, booleanValue);
	if (returns[slot] == 'L')
		return (jlong) (intptr_t) result;
	return 0;
}

#define T(h, d, u) static jlong tramp##h##d##u (JNIEnv *e, jobject s, jlong a0, jlong a1, jlong a2, jlong a3, jlong a4, jlong a5) \
	{ return call (e, h * 100 + d * 10 + u, s, a0, a1, a2, a3, a4, a5); }
#define T10(h, d) T(h, d, 0) T(h, d, 1) T(h, d, 2) T(h, d, 3) T(h, d, 4) T(h, d, 5) T(h, d, 6) T(h, d, 7) T(h, d, 8) T(h, d, 9)
#define T100(h) T10(h, 0) T10(h, 1) T10(h, 2) T10(h, 3) T10(h, 4) T10(h, 5) T10(h, 6) T10(h, 7) T10(h, 8) T10(h, 9)
T100(0) T100(1)

#define P(h, d, u) (void *) tramp##h##d##u,
#define P10(h, d) P(h, d, 0) P(h, d, 1) P(h, d, 2) P(h, d, 3) P(h, d, 4) P(h, d, 5) P(h, d, 6) P(h, d, 7) P(h, d, 8) P(h, d, 9)
#define P100(h) P10(h, 0) P10(h, 1) P10(h, 2) P10(h, 3) P10(h, 4) P10(h, 5) P10(h, 6) P10(h, 7) P10(h, 8) P10(h, 9)
static void *trampolines[SLOTS] = { P100(0) P100(1) };

static jclass global (JNIEnv *env, const char *name)
{
	return (jclass) (*env)->NewGlobalRef (env, (*env)->FindClass (env, name));
}

JNIEXPORT jint JNICALL Java_mono_android_Runtime_bind (JNIEnv *env, jclass cls, jclass target, jstring name, jstring signature, jint slot, jstring argKinds, jchar returnKind)
{
	if (slot < 0 || slot >= SLOTS)
		return -1;
	if (runtime == NULL) {
		runtime = (jclass) (*env)->NewGlobalRef (env, cls);
		dispatch = (*env)->GetStaticMethodID (env, cls, "dispatch", "(ILjava/lang/Object;[Ljava/lang/Object;)Ljava/lang/Object;");
		objectClass = global (env, "java/lang/Object");
		integerClass = global (env, "java/lang/Integer");
		booleanClass = global (env, "java/lang/Boolean");
		integerValueOf = (*env)->GetStaticMethodID (env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
		booleanValueOf = (*env)->GetStaticMethodID (env, booleanClass, "valueOf", "(Z)Ljava/lang/Boolean;");
		booleanValue = (*env)->GetMethodID (env, booleanClass, "booleanValue", "()Z");
	}
	const char *k = (*env)->GetStringUTFChars (env, argKinds, NULL);
	strncpy (kinds[slot], k, sizeof kinds[slot] - 1);
	(*env)->ReleaseStringUTFChars (env, argKinds, k);
	returns[slot] = (char) returnKind;
	JNINativeMethod method;
	method.name = (char *) (*env)->GetStringUTFChars (env, name, NULL);
	method.signature = (char *) (*env)->GetStringUTFChars (env, signature, NULL);
	method.fnPtr = trampolines[slot];
	jint rc = (*env)->RegisterNatives (env, target, &method, 1);
	(*env)->ReleaseStringUTFChars (env, name, method.name);
	(*env)->ReleaseStringUTFChars (env, signature, method.signature);
	return rc;
}
