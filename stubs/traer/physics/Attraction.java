// Stand-in for the traer physics library, which no registry here serves: attraction (or, negative, repulsion) between two particles.
package traer.physics;

public class Attraction
{
  final Particle a;
  final Particle b;
  final float staerke;
  final float minAbstand;

  Attraction( Particle a, Particle b, float staerke, float minAbstand )
  {
    this.a = a;
    this.b = b;
    this.staerke = staerke;
    this.minAbstand = minAbstand;
  }

  // staerke * m1 * m2 / d², d nicht kleiner als minAbstand; die Massen sind 1.
  void wirken()
  {
    float[] d = ParticleSystem.richtung( a, b );
    if ( d == null ) return;
    float abstand = Math.max( d[3], minAbstand );
    ParticleSystem.ziehen( a, b, d, staerke / ( abstand * abstand ) );
  }
}
