/*
 * Three times of day; ordinals follow declaration order, so evening is 1 and afternoon 2.
 */
package com.rensalor.main.enums;

public enum DayTime {
    morning,
    evening,
    afternoon
}
