/*
 * Orders validation failures by descending severity priority; equal priorities compare as 0, so a
 * stable Collections.sort keeps their prior relative order.
 */
package com.zentera.webload.reporter.validation;

import java.util.Comparator;

public class SummaryValidationComparator implements Comparator<ValidationFailure> {
    
    @Override
    public int compare(ValidationFailure l1, ValidationFailure l2) {
        int l1Priority = l1.getSeverity().getPriority();
        int l2Priority = l2.getSeverity().getPriority();
        if (l1Priority > l2Priority) {
            return -1;
        }
        else if (l1Priority < l2Priority) {
            return 1;
        }
        else {
            return 0;
        }
        
    }

}
