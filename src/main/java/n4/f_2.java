package n4;

import kotlin.jvm.functions.Function0;

/** R8's lambda { regex.find(input, 0) }: the first match of a findAll walk (see n4.g_2 for the next ones). */
public final class f_2 implements Function0<Object> {
    private final h_2 regex;
    private final CharSequence input;

    public f_2(h_2 regex, CharSequence input) {
        this.regex = regex;
        this.input = input;
    }

    @Override
    public Object invoke() { return e_2.find(regex.regex.toPattern().matcher(input), 0, input); }
}
