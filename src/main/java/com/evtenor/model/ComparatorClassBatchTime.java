/*
 * Orders ClassBatchModel items newest first by a batch time parsed from text, and breaks ties by
 * the larger batch id.
 */
package com.evtenor.model;

import com.evtenor.dao.model.ClassBatchModel;

import java.io.Serializable;
import java.util.Comparator;

public class ComparatorClassBatchTime implements Comparator<ClassBatchModel>, Serializable
{
    @Override
    public int compare(ClassBatchModel lhs, ClassBatchModel rsh)
    {
        // Both batch times must parse as long. Example: lhs 200 and rhs 100 give 100, which is
        // positive, so the method returns -1 and lhs comes first.
        long time = Long.parseLong(lhs.getBatchTime()) - Long.parseLong(rsh.getBatchTime());
        if(time == 0){
            // On equal times the larger batchId sorts first; equal ids also return 1, because this
            // branch never returns 0.
            return lhs.getBatchId()-rsh.getBatchId()>0?-1:1;
        }
        return time>0?-1:1;
    }
}
