// saved column metadata
class ColMeta {
  String name;
  int width;
  /**
   * These defaults seed the per-instance min, max, buckets and scale fields below.
   */
  final static double MIN = 0.0;
  final static double MAX = 100.0;
  final static int BUCKETS = 10;
  final static int SCALE = 1;
  double min = MIN;
  double max = MAX;
  int buckets = BUCKETS;
  int scale = SCALE;
  boolean statp = true;
  boolean histop = false;
}
