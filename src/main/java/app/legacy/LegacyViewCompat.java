/*
 * Deprecated subclass of CompatView that adds no members of its own.
 */
package app.legacy;

import viewcompat.CompatView;

@Deprecated
public class LegacyViewCompat extends CompatView {}
