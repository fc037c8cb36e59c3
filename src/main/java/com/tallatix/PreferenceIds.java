package com.tallatix;

/** Resource ids that the older screens use under these names. */
public final class PreferenceIds {
}
