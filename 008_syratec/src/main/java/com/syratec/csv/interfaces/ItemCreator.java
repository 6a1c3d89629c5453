package com.syratec.csv.interfaces;

/** Makes the empty item each imported record fills. */
public interface ItemCreator<T> {

	T createItem();
}
