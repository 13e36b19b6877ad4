// Stand-in for the LeanCloud Android client (the service itself runs in-process):
// the answer to AVQuery.findInBackground, the rows or an error, given on the main looper.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
