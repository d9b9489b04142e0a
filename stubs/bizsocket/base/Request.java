/* Stand-in for BizSocket (bizsocket.base): only the members that the app calls or overrides. */
package bizsocket.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a service method: the command to send and a description. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Request {

    int cmd();

    String desc() default "";
}
