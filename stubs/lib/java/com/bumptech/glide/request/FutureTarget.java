// Stands in for Glide's FutureTarget: the target of submit(), whose get() blocks until the load ends.
package com.bumptech.glide.request;

import com.bumptech.glide.request.target.Target;

import java.util.concurrent.Future;

public interface FutureTarget<R> extends Future<R>, Target<R> {
}
