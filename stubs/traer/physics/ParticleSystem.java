// Stand-in for the traer physics library, which no registry here serves: particles of mass 1 under
// gravity along y, drag, springs and attractions, moved on by a fourth-order Runge-Kutta step.
package traer.physics;

import java.util.ArrayList;

public class ParticleSystem
{
  final float gravitation;
  final float reibung;
  final ArrayList<Particle> partikel = new ArrayList<Particle>();
  final ArrayList<Spring> federn = new ArrayList<Spring>();
  final ArrayList<Attraction> anziehungen = new ArrayList<Attraction>();

  public ParticleSystem( float gravitation, float reibung )
  {
    this.gravitation = gravitation;
    this.reibung = reibung;
  }

  // Partikel behalten die Reihenfolge, in der sie erzeugt wurden.
  public Particle makeParticle()
  {
    Particle p = new Particle();
    partikel.add( p );
    return p;
  }

  public Spring makeSpring( Particle a, Particle b, float staerke, float daempfung, float ruhelaenge )
  {
    Spring s = new Spring( a, b, staerke, daempfung, ruhelaenge );
    federn.add( s );
    return s;
  }

  public Attraction makeAttraction( Particle a, Particle b, float staerke, float minAbstand )
  {
    Attraction an = new Attraction( a, b, staerke, minAbstand );
    anziehungen.add( an );
    return an;
  }

  public int numberOfParticles() { return partikel.size(); }

  public Particle getParticle( int i ) { return partikel.get( i ); }

  public void tick( float t )
  {
    partikel.removeIf( p -> p.tot );
    federn.removeIf( s -> s.a.tot || s.b.tot );
    anziehungen.removeIf( an -> an.a.tot || an.b.tot );

    int n = partikel.size();
    float[][] ort0 = new float[n][];
    float[][] tempo0 = new float[n][];
    float[][] summeOrt = new float[n][3];
    float[][] summeTempo = new float[n][3];
    for ( int i = 0; i < n; i++ )
    {
      ort0[i] = partikel.get( i ).ort.xyz.clone();
      tempo0[i] = partikel.get( i ).tempo.clone();
    }

    // Vier Auswertungen mit den Gewichten 1, 2, 2, 1; die nächste Auswertung liegt t/2, t/2, t weiter.
    float[] gewicht = { 1, 2, 2, 1 };
    float[] schritt = { 0.5f, 0.5f, 1, 0 };
    for ( int stufe = 0; stufe < 4; stufe++ )
    {
      kraefteBerechnen();
      for ( int i = 0; i < n; i++ )
      {
        Particle p = partikel.get( i );
        if ( p.fest ) continue;
        for ( int k = 0; k < 3; k++ )
        {
          float v = p.tempo[k];
          summeOrt[i][k] += gewicht[stufe] * v;
          summeTempo[i][k] += gewicht[stufe] * p.kraft[k];
          p.ort.xyz[k] = ort0[i][k] + schritt[stufe] * t * v;
          p.tempo[k] = tempo0[i][k] + schritt[stufe] * t * p.kraft[k];
        }
      }
    }

    for ( int i = 0; i < n; i++ )
    {
      Particle p = partikel.get( i );
      if ( p.fest ) continue;
      for ( int k = 0; k < 3; k++ )
      {
        p.ort.xyz[k] = ort0[i][k] + t / 6 * summeOrt[i][k];
        p.tempo[k] = tempo0[i][k] + t / 6 * summeTempo[i][k];
      }
    }
  }

  void kraefteBerechnen()
  {
    for ( Particle p : partikel )
    {
      for ( int k = 0; k < 3; k++ ) p.kraft[k] = -reibung * p.tempo[k];
      p.kraft[1] += gravitation;
    }
    for ( Spring s : federn ) s.wirken();
    for ( Attraction an : anziehungen ) an.wirken();
  }

  // Einheitsvektor von a nach b und an Stelle 3 der Abstand; null, wenn beide auf einem Punkt liegen.
  static float[] richtung( Particle a, Particle b )
  {
    float[] d = new float[4];
    for ( int k = 0; k < 3; k++ ) d[k] = b.ort.xyz[k] - a.ort.xyz[k];
    d[3] = (float) Math.sqrt( d[0] * d[0] + d[1] * d[1] + d[2] * d[2] );
    if ( d[3] == 0 ) return null;
    for ( int k = 0; k < 3; k++ ) d[k] /= d[3];
    return d;
  }

  // Zieht a mit der Kraft f in Richtung d zu b hin und b gleich stark zu a.
  static void ziehen( Particle a, Particle b, float[] d, float f )
  {
    for ( int k = 0; k < 3; k++ )
    {
      a.kraft[k] += f * d[k];
      b.kraft[k] -= f * d[k];
    }
  }
}
