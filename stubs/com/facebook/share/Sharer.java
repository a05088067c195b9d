// Stand-in for the Facebook SDK's Sharer: holds the result of a share.
package com.facebook.share;

public interface Sharer {

    final class Result {
    }
}
