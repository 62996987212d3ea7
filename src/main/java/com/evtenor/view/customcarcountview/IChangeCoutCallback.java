package com.evtenor.view.customcarcountview;

/**
 * Told by a CounterView whenever its count changes.
 */
public interface IChangeCoutCallback {

    void change(int count);

    /**
     * @param count the new count
     * @param type  the type the counter was given with setType
     * @param price the unit price given with setAmount
     */
    void amount(int count, int type, double price);
}
