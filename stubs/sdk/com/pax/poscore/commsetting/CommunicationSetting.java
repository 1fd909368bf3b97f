// Stand-in for PAX POSLink (semi-integration; no registry serves it): only the members PaxSiPayManager calls.
package com.pax.poscore.commsetting;

public abstract class CommunicationSetting {
}
