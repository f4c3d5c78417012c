package adapter;

/** Base of app.legacy.LegacyAdapterCompat. */
public class AdapterCompat {
}
