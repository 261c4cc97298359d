package share;

/** Stand-in for the Facebook SDK's share result. */
public class FbShareResult {
}
