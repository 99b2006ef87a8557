/*
 * Base for repositories, giving subclasses the context they were built with.
 */
package framework.base;

import android.content.Context;

public class BaseRepository {
    protected final Context context;

    public BaseRepository(Context context) {
        this.context = context;
    }
}
