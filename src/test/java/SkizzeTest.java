/*
 * Drives a dummy42_rotblau_web instance offscreen: before each test it runs setup with seed 7 on a
 * Java2D surface and draws 100 frames. Helpers imitate input by writing the mouse and key fields
 * and calling the handlers, while bilder advances frames. Tests press, drag, draw frames and
 * release in that order, waiting enough frames for springs and the view smoother to settle. They
 * then read tree lists, particle positions, rest lengths, the smoother or lit pixel counts.
 */
import static org.junit.Assert.*;
import static org.junit.Assume.assumeTrue;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JFrame;

import org.junit.Before;
import org.junit.Test;

import processing.core.PGraphicsJava2D;
import processing.opengl.PGraphicsOpenGL;
import traer.animation.Smoother3D;
import traer.physics.Particle;

public class SkizzeTest
{
  dummy42_rotblau_web skizze;

  @Before
  public void starten()
  {
    // Nur der Renderer wechselt: offscreen Java2D statt OpenGL, alles andere ist die Skizze selbst.
    skizze = new dummy42_rotblau_web()
    {
      // Ignores the renderer argument and sets width and height directly, since no window exists
      // to size.
      public void size( int w, int h, String renderer )
      {
        width = w;
        height = h;
        g = new PGraphicsJava2D();
        g.setParent( this );
        g.setPrimary( false );
        g.setSize( w, h );
        // Wie in handleDraw läuft setup zwischen beginDraw und endDraw.
        g.beginDraw();
      }
    };
    // Baum mit 7 Posts; Post 1 hat 18 Antworten, Post 5 keine.
    skizze.randomSeed( 7 );
    skizze.setup();
    skizze.g.endDraw();
    // 100 frames let the start tree settle near rest before any test inspects it.
    bilder( 100 );
  }

  void bilder( int n )
  {
    for ( int i = 0; i < n; i++ )
    {
      skizze.g.beginDraw();
      skizze.draw();
      skizze.g.endDraw();
    }
  }

  dummy42_rotblau_web.Post post( dummy42_rotblau_web.Posts baum, int i )
  {
    return (dummy42_rotblau_web.Post) baum.postListe.get( i );
  }

  float mitteX( dummy42_rotblau_web.Post p )
  {
    // Midpoint of the top edge, e.g. corners at x 210 and 220 give 215; tests click here.
    return ( p.obenLinks.x + p.obenRechts.x ) / 2;
  }

  /**
   * The mouse fields are ints, so positions are rounded, e.g. 215.5 becomes 216.
   */
  void maus( float x, float y )
  {
    skizze.mouseX = Math.round( x );
    skizze.mouseY = Math.round( y );
  }

  void druecken( float x, float y, char taste )
  {
    maus( x, y );
    // Key 0 means no key held; otherwise the handler sees the key, such as 'z' or ' ', alongside
    // the press.
    skizze.keyPressed = taste != 0;
    skizze.key = taste;
    skizze.mousePressed = true;
    skizze.mousePressed();
  }

  void ziehen( float x, float y )
  {
    maus( x, y );
    skizze.mouseDragged();
  }

  void loslassen()
  {
    skizze.mousePressed = false;
    skizze.keyPressed = false;
  }

  // Post anklicken und nach y ziehen, wie es ein Benutzer tut.
  void oeffnen( dummy42_rotblau_web.Post p, float y )
  {
    // Presses at the post's centre at the height of its left particle, draws one frame, then drags
    // straight to y and draws once more.
    druecken( mitteX( p ), p.linkesPartikel.position().y(), (char) 0 );
    bilder( 1 );
    ziehen( mitteX( p ), y );
    bilder( 1 );
  }

  // Zählt die Punkte eines Rechtecks, deren hellster Kanal über der Schwelle liegt.
  int punkte( float x, float y, float w, float h, int schwelle )
  {
    skizze.g.loadPixels();
    int n = 0;
    // Rows run from (int) y while below y + h, e.g. y 185 and h 30 scan rows 185 to 214; columns
    // likewise.
    for ( int py = (int) y; py < y + h; py++ ) for ( int px = (int) x; px < x + w; px++ )
    {
      // Row-major index with a fixed row width of 900, the width fensterStartet asserts, so the
      // rectangle must lie inside 900 by 600.
      int c = skizze.g.pixels[py * 900 + px];
      // Takes the largest of the blue, green and red bytes and ignores alpha, e.g. 0xff000abe
      // gives 0xbe = 190; with schwelle 0 any non-black pixel counts.
      if ( Math.max( c & 0xff, Math.max( ( c >> 8 ) & 0xff, ( c >> 16 ) & 0xff ) ) > schwelle ) n++;
    }
    return n;
  }

  @Test
  public void fensterStartet() throws Exception
  {
    assumeTrue( "JOGL 2.1.5 hat nur für x86-64 Natives", "amd64".equals( System.getProperty( "os.arch" ) ) );
    dummy42_rotblau_web.main( new String[0] );
    dummy42_rotblau_web fenster = null;
    JFrame rahmen = null;
    // Polls every 100 ms, at most 300 times, until the sketch is found in a JFrame with 30 frames
    // drawn.
    for ( int t = 0; t < 300 && ( fenster == null || fenster.frameCount < 30 ); t++ )
    {
      Thread.sleep( 100 );
      for ( Frame f : Frame.getFrames() ) for ( Component c : ( (JFrame) f ).getContentPane().getComponents() )
        if ( c instanceof dummy42_rotblau_web ) { fenster = (dummy42_rotblau_web) c; rahmen = (JFrame) f; }
    }
    assertNotNull( fenster );
    assertTrue( fenster.frameCount >= 30 );
    assertTrue( fenster.g instanceof PGraphicsOpenGL );
    assertEquals( 900, fenster.width );
    assertEquals( 600, fenster.height );
    assertTrue( fenster.posts.postListe.size() > 0 );
    fenster.dispose();
    rahmen.dispose();
  }

  @Test
  public void startBaumLiegtInReihe()
  {
    // Each post lies at y 200 right of the previous one, and its height is 10 plus 1.5 per reply,
    // e.g. 18 replies give 37.
    dummy42_rotblau_web.Posts baum = skizze.posts;
    assertEquals( 7, baum.postListe.size() );
    float x = 200;
    for ( Object o : baum.postListe )
    {
      dummy42_rotblau_web.Post p = (dummy42_rotblau_web.Post) o;
      assertEquals( 200, p.linkesPartikel.position().y(), 0.5f );
      assertEquals( 200, p.rechtesPartikel.position().y(), 0.5f );
      assertTrue( p.linkesPartikel.position().x() > x );
      x = p.rechtesPartikel.position().x();
      assertEquals( 10 + 1.5f * p.anzahlAntworten, p.hoehe, 0 );
      // Ein Farbwert je Pixelzeile, oben postFarbe1.
      assertEquals( (int) p.hoehe, p.verlaufsFarben.length );
      assertEquals( p.postFarbe1, p.verlaufsFarben[0] );
    }
    assertTrue( x < 200 + 7 * 25 );
    // "Wetter:" links vom Startpunkt
    assertTrue( punkte( 100, 185, 90, 30, 100 ) > 400 );
  }

  @Test
  public void neuerBaumMitC()
  {
    skizze.smoother.setTarget( 40, 30, 2 );
    bilder( 60 );
    dummy42_rotblau_web.Posts alt = skizze.posts;
    Particle altesPartikel = post( alt, 0 ).linkesPartikel;
    maus( 0, 300 );
    skizze.key = 'c';
    skizze.keyPressed();
    assertNotSame( alt, skizze.posts );
    int n = skizze.posts.postListe.size();
    assertTrue( n >= 1 && n <= 19 );
    // Neue Posts erscheinen auf Höhe des Cursors, in Koordinaten der Ansicht.
    float y = 300 / skizze.smoother.z() - skizze.smoother.y();
    assertEquals( y, post( skizze.posts, 0 ).linkesPartikel.position().y(), 0.001f );
    bilder( 150 );
    for ( int i = 0; i < skizze.physics.numberOfParticles(); i++ ) assertNotSame( altesPartikel, skizze.physics.getParticle( i ) );
    assertEquals( 200, post( skizze.posts, n - 1 ).rechtesPartikel.position().y(), 0.5f );
    assertEquals( 0, skizze.smoother.x(), 0.01f );
    assertEquals( 1, skizze.smoother.z(), 0.01f );
  }

  @Test
  public void verschiebenInBildschirmPixeln()
  {
    skizze.smoother.setTarget( 0, 0, 2 );
    bilder( 150 );
    // Pressing with space held pans the view; 150 frames let the smoother reach its target.
    druecken( 100, 100, ' ' );
    ziehen( 200, 150 );
    bilder( 150 );
    // Bei Zoom 2 verschieben 100 px Ziehen die Ansicht um 50.
    assertEquals( 50, skizze.smoother.x(), 0.01f );
    assertEquals( 25, skizze.smoother.y(), 0.01f );
  }

  @Test
  public void zoomenMitZ()
  {
    // A 90 px drag left of the press point with 'z' multiplies zoom by e^0.1, about 1.105; the
    // same drag right divides it back to 1.
    druecken( 500, 300, 'z' );
    ziehen( 410, 300 );
    bilder( 150 );
    assertEquals( Math.exp( 0.1 ), skizze.smoother.z(), 0.001f );
    druecken( 500, 300, 'z' );
    ziehen( 590, 300 );
    bilder( 150 );
    assertEquals( 1, skizze.smoother.z(), 0.001f );
    // Lange rechts vom Druckpunkt ziehen zoomt weiter heraus, aber nie auf 0 oder darunter.
    druecken( 500, 300, 'z' );
    for ( int i = 0; i < 40; i++ )
    {
      ziehen( 890, 300 );
      bilder( 1 );
    }
    bilder( 150 );
    assertTrue( skizze.smoother.z() > 0 && skizze.smoother.z() < 0.5f );
  }

  @Test
  public void postAuswaehlen()
  {
    // Pressing post 1 without dragging sets its rest length to 40, raises its height by 20 and
    // shows a title band 75 px above.
    dummy42_rotblau_web.Post p = post( skizze.posts, 1 );
    int titelZeile = (int) p.linkesPartikel.position().y() - 75;
    assertEquals( 0, punkte( 0, titelZeile, 900, 20, 0 ) );
    druecken( mitteX( p ), p.linkesPartikel.position().y(), (char) 0 );
    bilder( 1 );
    assertEquals( 40, p.meineSpring.restLength(), 0 );
    assertEquals( p.originalHoehe + 20, p.hoehe, 0 );
    bilder( 30 );
    assertTrue( p.breite > 35 );
    // Der geschlossene Titel steht über dem Balken, solange gedrückt ist.
    assertTrue( punkte( 0, titelZeile, 900, 20, 0 ) > 0 );
    loslassen();
    bilder( 60 );
    assertEquals( 0, punkte( 0, titelZeile, 900, 20, 0 ) );
    assertTrue( p.meineSpring.restLength() < 4 );
    assertEquals( p.originalHoehe, p.hoehe, 0.1f );
  }

  @Test
  public void nachUntenOeffnen()
  {
    dummy42_rotblau_web.Post p = post( skizze.posts, 1 );
    // Dragging down to y 400 opens post 1 vertically, with 18 replies at the lower right corner
    // and 2 to 5 parents at the lower left.
    oeffnen( p, 400 );
    bilder( 200 );
    assertTrue( p.postOffen );
    assertTrue( p.artVertikal );
    assertEquals( 200, p.meineSpring.restLength(), 0 );
    assertEquals( 400 - p.obenLinks.y, p.hoehe, 0.5f );
    assertEquals( 18, p.kinderBaum.postListe.size() );
    assertTrue( p.elternBaum.postListe.size() >= 2 && p.elternBaum.postListe.size() <= 5 );
    // Antworten an der unteren rechten, Eltern an der unteren linken Ecke
    assertEquals( p.untenRechts.x, p.kinderBaum.ersterAnker.position().x(), 0.001f );
    assertEquals( p.untenRechts.y, p.kinderBaum.ersterAnker.position().y(), 0.001f );
    assertEquals( p.untenLinks.x, p.elternBaum.letzterAnker.position().x(), 0.001f );
    assertEquals( p.untenLinks.y, p.elternBaum.letzterAnker.position().y(), 0.001f );
    dummy42_rotblau_web.Post letztes = post( p.kinderBaum, 17 );
    assertEquals( p.untenRechts.y, letztes.rechtesPartikel.position().y(), 0.5f );
    // Der eigene Baum macht 200 px Platz.
    assertEquals( 1, skizze.posts.anzahlOffenePosts );
    assertEquals( 200 + 7 * 25 + 200, skizze.posts.letzterAnker.position().x(), 1 );
  }

  @Test
  public void nachObenOeffnenZeigtTitel()
  {
    dummy42_rotblau_web.Post p = post( skizze.posts, 1 );
    // Dragging up to y 50 opens the post non-vertically: the height then runs from its bottom up
    // to 50 and both trees hang from the upper corners.
    oeffnen( p, 50 );
    bilder( 200 );
    assertTrue( p.postOffen );
    assertFalse( p.artVertikal );
    assertEquals( p.untenLinks.y - 50, p.hoehe, 0.5f );
    assertEquals( p.obenRechts.x, p.kinderBaum.ersterAnker.position().x(), 0.001f );
    assertEquals( p.obenRechts.y, p.kinderBaum.ersterAnker.position().y(), 0.001f );
    assertEquals( p.obenLinks.x, p.elternBaum.letzterAnker.position().x(), 0.001f );
    // Weisser Titel in der ersten Zeile des offenen Posts
    assertTrue( punkte( p.obenLinks.x, p.obenLinks.y + 5, p.breite, 17, 200 ) > 20 );
  }

  @Test
  public void schliessenGibtPlatzZurueck()
  {
    dummy42_rotblau_web.Post p = post( skizze.posts, 1 );
    oeffnen( p, 400 );
    loslassen();
    bilder( 100 );
    int partikel = skizze.physics.numberOfParticles();
    // The press at y 300 hits the open post, which now reaches down to 400.
    druecken( mitteX( p ), 300, (char) 0 );
    bilder( 1 );
    // Dragging back to the post's own height while pressed closes it at once: trees dropped, open
    // count 0, selected size again.
    ziehen( mitteX( p ), p.linkesPartikel.position().y() );
    bilder( 1 );
    assertFalse( p.postOffen );
    assertNull( p.kinderBaum );
    assertNull( p.elternBaum );
    assertEquals( 40, p.meineSpring.restLength(), 0 );
    assertEquals( p.originalHoehe + 20, p.hoehe, 0 );
    assertEquals( 0, skizze.posts.anzahlOffenePosts );
    loslassen();
    bilder( 200 );
    // After 200 frames the trees' particles are gone and the right anchor is back at 375.
    assertTrue( skizze.physics.numberOfParticles() < partikel );
    assertEquals( 200 + 7 * 25, skizze.posts.letzterAnker.position().x(), 1 );
    assertEquals( p.originalHoehe, p.hoehe, 0.1f );
  }

  @Test
  public void seitlichLoslassen()
  {
    dummy42_rotblau_web.Post p = post( skizze.posts, 1 );
    dummy42_rotblau_web.Post nachbar = post( skizze.posts, 2 );
    // Öffnen und wieder schliessen, ohne loszulassen: Danach darf kein anderer Post den Klick nehmen.
    oeffnen( p, 400 );
    ziehen( mitteX( p ), p.linkesPartikel.position().y() );
    bilder( 1 );
    // Moving onto the neighbour while still pressed passes overKlick to it: the neighbour gets
    // rest length 40 while p begins to shrink.
    ziehen( mitteX( nachbar ), nachbar.linkesPartikel.position().y() );
    bilder( 2 );
    assertFalse( p.overKlick );
    assertTrue( p.meineSpring.restLength() < 40 );
    assertTrue( nachbar.overKlick );
    assertEquals( 40, nachbar.meineSpring.restLength(), 0 );
  }

  @Test
  public void verschachtelteBaeume()
  {
    dummy42_rotblau_web.Post p = post( skizze.posts, 1 );
    oeffnen( p, 400 );
    loslassen();
    bilder( 150 );
    dummy42_rotblau_web.Post antwort = post( p.kinderBaum, 0 );
    assertTrue( antwort.anzahlAntworten > 0 );
    oeffnen( antwort, antwort.linkesPartikel.position().y() + 150 );
    bilder( 50 );
    assertTrue( antwort.postOffen );
    assertEquals( 1, p.kinderBaum.anzahlOffenePosts );
    assertEquals( antwort.untenRechts.x, antwort.kinderBaum.ersterAnker.position().x(), 0.001f );
    dummy42_rotblau_web.Post eltern = post( antwort.elternBaum, 0 );
    oeffnen( eltern, eltern.linkesPartikel.position().y() + 100 );
    assertTrue( eltern.postOffen );
  }

  @Test
  public void ausserhalbDerAnsichtRuhtDerPost()
  {
    dummy42_rotblau_web.Post p = post( skizze.posts, 6 );
    druecken( 800, 300, ' ' );
    ziehen( 0, 300 );
    bilder( 150 );
    p.hoehe = p.originalHoehe + 20;
    bilder( 10 );
    assertEquals( p.originalHoehe + 20, p.hoehe, 0 );
    druecken( 0, 300, ' ' );
    ziehen( 800, 300 );
    bilder( 150 );
    assertEquals( p.originalHoehe, p.hoehe, 0.1f );
  }

  @Test
  public void farbverlauf()
  {
    // Stops at 0, 40 and 60; calcGradient(start, n) yields n colours from start. Position 50 lies
    // halfway from 40 to 60, giving green and blue 100 = 0x64.
    dummy42_rotblau_web.Gradient v = skizze.new Gradient();
    v.addColor( 0, 0xff000000 );
    v.addColor( 40, 0xff0000c8 );
    v.addColor( 60, 0xff00c800 );
    int[] f = v.calcGradient( 0, 70 );
    assertEquals( 70, f.length );
    assertEquals( 0xff000000, f[0] );
    // Row 10 is a quarter of the way to 40, so blue is 200 / 4 = 50 = 0x32.
    assertEquals( 0xff000032, f[10] );
    // Zeile 40 ist der zweite Punkt, danach der zweite Abschnitt, hinter dem letzten Punkt dessen Farbe.
    assertEquals( 0xff0000c8, f[40] );
    // Row 41 is 1/20 into the second section: blue 200 × 19/20 = 190 = 0xbe, green 200 / 20 = 10 =
    // 0x0a.
    assertEquals( 0xff000abe, f[41] );
    assertEquals( 0xff00c800, f[65] );
    // Ab einer Startposition im zweiten Abschnitt
    assertEquals( 0xff006464, v.calcGradient( 50, 5 )[0] );
    // Gleiches Alpha bleibt erhalten, Rot wird gemischt.
    assertEquals( 0xff640000, v.blend( 0xffc80000, 0xff000000, 0.5f ) );
  }

  @Test
  public void baumAufbauAnkerUndIndizes()
  {
    int vorher = skizze.physics.numberOfParticles();
    maus( 0, 100 );
    skizze.key = 'c';
    skizze.keyPressed();
    dummy42_rotblau_web.Posts baum = skizze.posts;
    int n = baum.postListe.size();
    // Die getöteten Partikel zählen bis zum nächsten tick mit; die Anker kommen zuerst, dann je Post zwei Partikel.
    assertEquals( vorher, baum.partikelStartBestand );
    // E.g. 16 earlier particles and n = 5 give 16 + 2 + 10 = 28.
    assertEquals( vorher + 2 + 2 * n, skizze.physics.numberOfParticles() );
    assertSame( baum.ersterAnker, skizze.physics.getParticle( vorher ) );
    assertSame( baum.letzterAnker, skizze.physics.getParticle( vorher + 1 ) );
    assertSame( post( baum, 0 ).linkesPartikel, skizze.physics.getParticle( vorher + 2 ) );
    // n + 1 springs, one for each gap in the chain first anchor, post 1, …, post n, last anchor.
    assertEquals( n + 1, baum.springListe.size() );
    bilder( 150 );
    // Die Federn verbinden Anker, Posts und Nachbarn zu einer Kette.
    Particle links = baum.ersterAnker;
    for ( Object o : baum.postListe )
    {
      dummy42_rotblau_web.Post p = (dummy42_rotblau_web.Post) o;
      // Within 5 px, each post's left particle sits where its left neighbour ends.
      assertEquals( links.position().x(), p.linkesPartikel.position().x(), 5 );
      links = p.rechtesPartikel;
    }
    assertEquals( baum.letzterAnker.position().x(), links.position().x(), 5 );
  }

  @Test
  public void ankerZiel()
  {
    skizze.posts.kill();
    // A tree from x 450 to 550 with 4 posts; marking one open post should move the right anchor
    // 200 further, to 750.
    dummy42_rotblau_web.Posts baum = skizze.posts = skizze.new Posts( vektor( 450 ), vektor( 550 ), 4, true );
    baum.updateOffenePosts( 1 );
    bilder( 400 );
    assertEquals( 750, baum.letzterAnker.position().x(), 0.01f );
  }

  Vector3D vektor( float x )
  {
    Vector3D v = new Vector3D();
    v.setXYZ( x, 200, 0 );
    return v;
  }

  @Test
  public void schrumpfen()
  {
    // Each frame removes a tenth of the gap to originalHoehe: 36 − 0.1 × 20 = 34, then 34 − 0.1 ×
    // 18 = 32.2.
    dummy42_rotblau_web.Post p = post( skizze.posts, 0 );
    p.meineSpring.setRestLength( 40 );
    p.originalHoehe = 16;
    p.hoehe = 36;
    bilder( 1 );
    assertEquals( 36.3f, p.meineSpring.restLength(), 0.0001f );
    assertEquals( 34, p.hoehe, 0.0001f );
    bilder( 1 );
    assertEquals( 32.2f, p.hoehe, 0.0001f );
  }

  @Test
  public void ansichtUndMaus()
  {
    dummy42_rotblau_web.Post p = post( skizze.posts, 0 );
    // A new Smoother3D takes its first target at once, so without frames the view is at x 50, zoom
    // 2 and mouse x 300 maps to 300 / 2 − 50 = 100.
    skizze.smoother = new Smoother3D( 0.9f );
    skizze.smoother.setTarget( 50, 0, 2 );
    maus( 300, 0 );
    p.errechneEckenUndMaus();
    assertEquals( 100, p.globalMouseX, 0 );
    // Für jede Seite: hinaus geschoben ruht der Post, zurück in der Ansicht schrumpft er wieder.
    float[][] ausserhalb = { { 0, -300 }, { 0, 500 }, { -300, 0 }, { 800, 0 } };
    for ( float[] t : ausserhalb )
    {
      skizze.smoother = new Smoother3D( 0.9f );
      skizze.smoother.setTarget( t[0], t[1], 1 );
      p.hoehe = p.originalHoehe + 20;
      bilder( 2 );
      assertEquals( p.originalHoehe + 20, p.hoehe, 0 );
    }
    skizze.smoother.setTarget( 0, 0, 1 );
    bilder( 100 );
    assertEquals( p.originalHoehe, p.hoehe, 0.1f );
  }

  @Test
  public void offenePostsZaehlen()
  {
    // Post 5 has no replies, so opening it builds no child tree, and closing it must leave the
    // open count at 0.
    dummy42_rotblau_web.Post ohne = post( skizze.posts, 5 );
    assertEquals( 0, ohne.anzahlAntworten );
    oeffnen( ohne, 400 );
    assertTrue( ohne.postOffen );
    assertNull( ohne.kinderBaum );
    ziehen( mitteX( ohne ), ohne.linkesPartikel.position().y() );
    bilder( 1 );
    assertFalse( ohne.postOffen );
    assertEquals( 0, skizze.posts.anzahlOffenePosts );
    loslassen();
    bilder( 100 );
    dummy42_rotblau_web.Post p = post( skizze.posts, 1 );
    oeffnen( p, 400 );
    ziehen( mitteX( p ), 450 );
    bilder( 5 );
    assertEquals( 1, skizze.posts.anzahlOffenePosts );
  }
}
