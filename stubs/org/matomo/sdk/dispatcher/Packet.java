// Stand-in for the Matomo Android SDK's Packet (org.matomo.sdk:tracker), which no registry serves here.
package org.matomo.sdk.dispatcher;

public class Packet
{
}
