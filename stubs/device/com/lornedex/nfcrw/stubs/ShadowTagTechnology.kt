/*
 * Part of the card stand-in: an empty shadow of BasicTagTechnology, registered for every test in
 * robolectric.properties in place of Robolectric's own, which turns connect() into a flag; with it the real
 * framework code connects, transceives and closes through the card's service.
 */
package com.lornedex.nfcrw.stubs

import org.robolectric.annotation.Implements

@Implements(className = "android.nfc.tech.BasicTagTechnology")
class ShadowTagTechnology
