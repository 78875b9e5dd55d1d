// Stands in for the maker's list-loading callback (com.fz library); the app only names the type.
package com.fz.listener;

public class SimpleListViewCallBack<T> extends FzCallBack<T> {
}
