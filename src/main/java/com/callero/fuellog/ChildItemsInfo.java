package com.callero.fuellog;

// Declared by SummaryFragment, which holds no data in it.
public class ChildItemsInfo {
}
