/*
 * Declares the five combining steps applied to formula values of type T.
 */
package com.syratec.cc.campaign.nlm.criteria;

public interface LogicOperator<T> {
    T and(T o1, T o2);
    T or(T o1, T o2);
    T not(T o1);
    T xor(T o1, T o2);
    T brackets(T o1);
}
