// Stand-in for Firebase Remote Config's settings and their builder (FirebaseRemoteConfigSettings, as the
// first commit names them): the minimum fetch interval in seconds.
package unnamed;

public final class CharSeparator
{
	public long fetchInterval = 43200L;

	public CharSeparator()
	{
	}

	public CharSeparator(CharSeparator builder)
	{
		fetchInterval = builder.fetchInterval;
	}
}
