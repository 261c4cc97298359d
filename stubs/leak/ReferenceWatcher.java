package leak;

/** Stand-in for the leak watcher library's watcher: it watches nothing. */
public class ReferenceWatcher {
}
