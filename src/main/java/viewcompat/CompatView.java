package viewcompat;

/** Base of app.legacy.LegacyViewCompat. */
public class CompatView {
}
