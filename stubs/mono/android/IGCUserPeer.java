/*
 * Stand-in for the Xamarin.Android runtime's peer interface (a host program that is not here):
 * the garbage-collector bridge that every Java peer implements.
 */
package mono.android;

public interface IGCUserPeer
{
	void monodroidAddReference (Object obj);

	void monodroidClearReferences ();
}
