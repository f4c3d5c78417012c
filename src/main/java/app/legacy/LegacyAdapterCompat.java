/*
 * Deprecated subclass of AdapterCompat that adds no members of its own.
 */
package app.legacy;

import adapter.AdapterCompat;

@Deprecated
public class LegacyAdapterCompat extends AdapterCompat {}
