package codec;

/** The data servlet's name for {@link crypto.ParamNameCodec}: one codec under two names. */
public class ParamNameCodec extends crypto.ParamNameCodec {
}
