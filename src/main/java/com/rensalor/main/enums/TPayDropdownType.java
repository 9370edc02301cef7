/*
 * The two kinds of dropdown offered for TPAY: country and operator.
 */
package com.rensalor.main.enums;

public enum TPayDropdownType {
    Country,
    Operator
}
