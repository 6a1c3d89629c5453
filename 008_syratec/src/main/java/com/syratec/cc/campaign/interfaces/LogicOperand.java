package com.syratec.cc.campaign.interfaces;

/**
 * Executes logic operations on the generic parameter type.
 * Operations are:
 * Or       (x OR y)
 * And      (x AND y)
 * Not      (!x)
 * Xor      (x XOR y)
 */
public interface LogicOperand<Type> {

    /**
     * Each implementation decides what these operations mean for Type.
     */
    Type and(Type left, Type right);

    Type or(Type left, Type right);

    Type not(Type operand);

    Type xor(Type left, Type right);
}
