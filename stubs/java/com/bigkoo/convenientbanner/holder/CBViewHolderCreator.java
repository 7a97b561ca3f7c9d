// Stand-in for ConvenientBanner's CBViewHolderCreator (not served here): makes one Holder per banner page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator {

    Holder createHolder();
}
