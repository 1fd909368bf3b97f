// Stand-in for the label-printer SDK whose classes the tree holds under com.brother (a Brother-style SDK;
// no registry serves it): the classes the tree lacks, with the members its callers use.
package com.brother.sdk.lmprinter;

public class ChannelCredential {
}
