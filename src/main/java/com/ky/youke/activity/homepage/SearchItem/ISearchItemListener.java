/*
 * One method through which each search tab reloads its results for new text.
 */
package com.ky.youke.activity.homepage.SearchItem;

public interface ISearchItemListener {
    void reloadData(String text);
}
