// Stand-in for Meta Audience Network's Ad: an ad of any format.
package com.facebook.ads;

public interface Ad {
}
