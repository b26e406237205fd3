/*
 * Holds a list of constraints, each wrapped in a ConstraintObj holder whose constraint may be
 * null.
 */
package com.symerex.client.media.policy;

import java.util.ArrayList;
import java.util.List;

public class MediaPolicy
{
    public static class ConstraintObj
    {
        Constraint Constraint;
        
        public ConstraintObj(Constraint cObj)
        {
            this.Constraint = cObj;
        }
        
        public ConstraintObj()
        {
            // A holder built this way has a null constraint, so code reading it must check for
            // null.
            this.Constraint = null;
        }
    }

    List<ConstraintObj> Constraints;
    
    public MediaPolicy( )
    {
        this.Constraints    = new ArrayList<ConstraintObj>();
    }

    public MediaPolicy( List<ConstraintObj> constraints)
    {
        // Copying means later changes to the caller's list do not reach this policy; the copy is
        // shallow and a null list throws.
        this.Constraints    = new ArrayList<ConstraintObj>(constraints);
    }

}
