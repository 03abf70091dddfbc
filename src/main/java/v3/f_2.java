package v3;

/** kotlin.Lazy under R8's name. */
public interface f_2 extends kotlin.Lazy<Object> {
}
