// Stand-in for the traer animation library, which no registry here serves: eases three values to their targets.
package traer.animation;

public class Smoother3D
{
  final float glaette;
  final float[] wert = new float[3];
  final float[] ziel = new float[3];
  boolean gestartet;

  public Smoother3D( float glaette ) { this.glaette = glaette; }

  // Ein neuer Smoother beginnt bei seinem ersten Ziel.
  public void setTarget( float x, float y, float z )
  {
    ziel[0] = x;
    ziel[1] = y;
    ziel[2] = z;
    if ( !gestartet ) System.arraycopy( ziel, 0, wert, 0, 3 );
    gestartet = true;
  }

  // Jeder Schritt legt (1 - glaette) des restlichen Weges zurück.
  public void tick()
  {
    for ( int k = 0; k < 3; k++ ) wert[k] += ( 1 - glaette ) * ( ziel[k] - wert[k] );
  }

  public float x() { return wert[0]; }
  public float y() { return wert[1]; }
  public float z() { return wert[2]; }
}
