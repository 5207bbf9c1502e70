package com.zentera.webload.reporter.validation;

import java.util.Comparator;

/**
 * Sorts detailed rows by failure time, earliest first; rows at the same time put the higher
 * severity priority first.
 */
public class DetailedValidationComparator implements Comparator<ValidationFailure> {

    @Override
    public int compare(ValidationFailure l1, ValidationFailure l2) {
        int byTime = Double.compare(l1.getTime(), l2.getTime());
        if (byTime != 0) {
            return byTime;
        }
        // Reversed subtraction puts the higher priority first: l1 at 3 and l2 at 1 give -2, so l1
        // sorts ahead.
        return l2.getSeverity().getPriority() - l1.getSeverity().getPriority();
    }

}
