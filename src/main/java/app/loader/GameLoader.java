package app.loader;

/** The game's loading helper, which GameApplication keeps in mGameLoadingUtils. */
public class GameLoader {
}
