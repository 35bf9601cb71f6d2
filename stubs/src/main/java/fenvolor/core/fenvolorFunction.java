// Stand-in for the fenvolor platform (the host program, served by no registry): written from what the logic classes call.
package fenvolor.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface fenvolorFunction {
}
