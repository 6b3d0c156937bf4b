package PI;

/** The gateway's name for {@link handler.RequestHandler}: one interface under two names. */
public interface RequestHandler extends handler.RequestHandler {
}
