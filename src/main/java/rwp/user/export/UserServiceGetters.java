package rwp.user.export;

import ai.rrr.rwp.http.bean.User;

import android.support.annotation.Nullable;

/**
 * The two getters of {@link UserService}, declared in Java so that Kotlin callers can read them as
 * properties ({@code UserService.get().user}, {@code .token}) as well as call them
 * ({@code .getUser()}). UserService itself is a Kotlin interface because its callers reach it
 * through the {@code UserService.get()} extension, which needs a Kotlin companion object.
 */
public interface UserServiceGetters {

    /** The logged-in user, or null when nobody is logged in. */
    @Nullable
    User getUser();

    /** The logged-in user's token, or null when nobody is logged in. */
    @Nullable
    String getToken();
}
