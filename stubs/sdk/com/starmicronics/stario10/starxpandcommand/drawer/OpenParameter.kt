// Stand-in for StarXpand's drawer.OpenParameter (StarIO10, not served by any registry).
package com.starmicronics.stario10.starxpandcommand.drawer

class OpenParameter
