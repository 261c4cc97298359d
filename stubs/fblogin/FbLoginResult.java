package fblogin;

/** Stand-in for the Facebook SDK's login result; the signed-in user's token is AccessToken.g(). */
public class FbLoginResult {
}
