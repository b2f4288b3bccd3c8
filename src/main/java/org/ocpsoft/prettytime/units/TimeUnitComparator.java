/*
 * Orders TimeUnit values by milliseconds per unit, smallest first, returning -1, 1 or 0, and is
 * serializable so collections that use it can be serialized.
 */
package org.ocpsoft.prettytime.units;

import java.io.Serializable;
import java.util.Comparator;

import org.ocpsoft.prettytime.TimeUnit;

public class TimeUnitComparator implements Comparator<TimeUnit>, Serializable
{
   private static final long serialVersionUID = 1L;

   @Override
   public int compare(final TimeUnit left, final TimeUnit right)
   {
      return left.getMillisPerUnit() < right.getMillisPerUnit() ? -1 : left.getMillisPerUnit() > right
               .getMillisPerUnit() ? 1 : 0;
   }
}
