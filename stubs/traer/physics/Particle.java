// Stand-in for the traer physics library, which no registry here serves: a particle of mass 1.
package traer.physics;

public class Particle
{
  // Ort mit den Lesern, die die Skizze aufruft.
  public static class Ort
  {
    final float[] xyz = new float[3];
    public float x() { return xyz[0]; }
    public float y() { return xyz[1]; }
  }

  final Ort ort = new Ort();
  final float[] tempo = new float[3];
  final float[] kraft = new float[3];
  boolean fest;
  boolean tot;

  public Ort position() { return ort; }

  public void moveTo( float x, float y, float z )
  {
    ort.xyz[0] = x;
    ort.xyz[1] = y;
    ort.xyz[2] = z;
  }

  public void makeFixed() { fest = true; }

  // Der Partikel verlässt das System beim nächsten tick(), mit allen Federn und Anziehungen an ihm.
  public void kill() { tot = true; }
}
