// Stand-in for the traer physics library, which no registry here serves: a damped spring between two particles.
package traer.physics;

public class Spring
{
  final Particle a;
  final Particle b;
  final float staerke;
  final float daempfung;
  float ruhelaenge;

  Spring( Particle a, Particle b, float staerke, float daempfung, float ruhelaenge )
  {
    this.a = a;
    this.b = b;
    this.staerke = staerke;
    this.daempfung = daempfung;
    this.ruhelaenge = ruhelaenge;
  }

  public float restLength() { return ruhelaenge; }

  public void setRestLength( float l ) { ruhelaenge = l; }

  // -staerke * (Abstand - Ruhelänge), weniger daempfung * Relativgeschwindigkeit entlang der Linie.
  void wirken()
  {
    float[] d = ParticleSystem.richtung( a, b );
    if ( d == null ) return;
    float relativ = 0;
    for ( int k = 0; k < 3; k++ ) relativ += ( b.tempo[k] - a.tempo[k] ) * d[k];
    ParticleSystem.ziehen( a, b, d, staerke * ( d[3] - ruhelaenge ) + daempfung * relativ );
  }
}
