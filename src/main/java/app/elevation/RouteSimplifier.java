package app.elevation;

public
abstract class RouteSimplifier {

 double tolerance;

 public
 RouteSimplifier(double d) {
  tolerance = d;
 }

 public abstract
 double pointScore(int i, int j, int k);

 /**
  * Returns how many indices were written into routeIndices; the first and last point are always
  * kept, and routeIndices must hold npoints entries.
  */
 public final
 int simplify(int[] routeIndices, int npoints) {
  if(npoints == 0) return 0;
  if(npoints == 1) {
   routeIndices[0] = 0;
   return 1;
  }

  // explicit stack of segments (start in index1, end in index2); a segment is
  // split at its highest scoring point until no point exceeds the tolerance
  int[] index1=new int[npoints];
  int[] index2=new int[npoints];
  int index=0;
  int count=0;
  index1[0]=0;
  index2[0]=npoints-1;

  while (index != -1) {
   int i1 = index1[index];
   int i2 = index2[index];
   index--;

   int maxind = 0;
   double maxdist = -1.0;

   for (int i = i1 + 1; i < i2; i++) {
    double dist = pointScore(i1, i2, i);
    if (dist > maxdist) {
     maxind = i;
     maxdist = dist;
    }
   }

   // A segment with no interior point leaves maxdist at -1, so it is always accepted and only its
   // start is emitted.
   if(maxdist <= tolerance) {
    routeIndices[count++] = i1;
   } else {
    index++;
    index1[index] = maxind;
    index2[index] = i2;

    // The left half is pushed last so it is popped first, keeping the emitted indices in ascending
    // order.
    index++;
    index1[index] = i1;
    index2[index] = maxind;
   }
  }

  routeIndices[count++]=npoints-1;
  return count;
 }

}
