package com.jude.rollviewpager;

/**
 * Stand-in for rollviewpager's page indicator (the library is not served): told how many pages
 * there are and which one shows.
 */
public interface HintView {
    void initView(int length, int gravity);

    void setCurrent(int current);
}
