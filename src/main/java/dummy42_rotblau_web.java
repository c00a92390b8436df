import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;

import traer.animation.Smoother3D;
import traer.physics.Attraction;
import traer.physics.Particle;
import traer.physics.ParticleSystem;
import traer.physics.Spring;

public class dummy42_rotblau_web extends PApplet {

 /*

 -----------
 Konzept
 -----------

 Die Posts werden als Balken dargestellt und mechanisch miteinander verknüpft. Darüber liegt ein
 Spring-Physik-System, das dafür sorgt, dass sich das Ganze "dynamisch" anpassen kann. Ein Smoother
 sorgt für eine sanfte optische Anpassung. Das Ganze ist in Zoom (Taste 'z') und Translation
 (Leertaste) steuerbar, und ein geöffneter Post zeigt seine Eltern und Antworten als eigene Bäume.

 Jeder Post hat folgende Eigenschaften:
 - er nimmt für sich eine Höhe und eine Breite an (Dicke des Balkens)
 - er weiss, wie viele Antworten und wie viele Eltern er hat
 */

  String[] beispielTitel;
  String[] beispielTexte;
  String[] beispielMetaDaten;

  PFont fontInhaltOffen;
  PFont fontInhaltZu;
  PFont fontMeta;
  PFont fontTitelOffen;
  PFont fontTitelZu;

  Smoother3D smoother;
  ParticleSystem physics; 

  public Posts posts;

  boolean klickAktiv;                           // Wurde ein Post geklickt? Dann kann nur ein post pro Klick auswaehlbar sein.

  float globaleHoehe;                           // Allg. Hoehe für die Post

  Vector3D globaleTranslation;
  Vector3D alteMausPos;

 public void setup()
 {
   // Graphischer Hintergrund
   size( 900, 600, "processing.opengl.PGraphicsOpenGL" );
   frameRate(24); 
   strokeWeight(2);
   rectMode(CORNER);

   // Physics System
   physics = new ParticleSystem( 0, 0.16f );                   // 0 gravity, 0.16 drag

   // Smoother
   smoother = new Smoother3D( 0.9f );
   smoother.setTarget(0f, 0f, 1); 

   // Default Einstellungen und Werte
   Vector3D startVektor = new Vector3D( );
   globaleTranslation = new Vector3D( );
   globaleTranslation.setXYZ( 0, 0, 0 );
   alteMausPos = new Vector3D( );

   fontInhaltOffen =     loadFont( "Verdana-14.vlw" );
   fontInhaltZu =        loadFont( "Verdana-16.vlw" );
   fontMeta =            loadFont( "Verdana-Italic-18.vlw" );                 // Meta-Daten: Datum, Name, Blog
   fontTitelOffen =      loadFont( "BauerBodoni-Roman-20.vlw" );              // Titel in normaler Grösse
   fontTitelZu =         loadFont( "BauerBodoni-Roman-30.vlw" );              // Titel in grossem Font
     
   Vector3D endVektor = new Vector3D( ); 
   startVektor.setXYZ( 200, 200, 0 );
   endVektor.setXYZ( startVektor.x + 250, 200, 0 ); 
   // postsErstellen calls posts.kill() first, so a tree must already exist. This one is replaced
   // immediately by a random-sized tree.
   posts = new Posts( startVektor, endVektor, 10, true );                     // Startvektoren, Anzahl, Vertikal / Horizontal-Bool
   
   postsErstellen();
 }
   
 public void draw()
 { 

   background( 0 );

   // Two ticks of 1.4 per frame advance the simulation by 2.8 time units in two smaller steps.
   physics.tick( 1.4f ); 
   physics.tick( 1.4f );

   scale( smoother.z() );
   pushMatrix();                                         // Verschiebt alle Punkte
   translate( smoother.x(), smoother.y() );

   // Ticked after use, so each frame draws with the previous frame's smoothed values.
   smoother.tick();

   fill( 255, 255, 255 );
   textFont( fontTitelOffen, 24 );
   float getextBreite = textWidth( "Wetter:" );            // <- Zeichnet den Titel links vom Anfangspunkt.
   float getextHoehe = textAscent() + textDescent();
   // The 200, 200 matches the start vector used for the main tree, so the label sits 10 px left of
   // the first anchor. Change both together.
   text( "Wetter:", (200 - getextBreite) - 10, ( 200 - getextHoehe / 2 ), getextBreite, getextHoehe );

   strokeWeight( 3 );
   stroke( 255, 0, 0 );
   posts.run();

   strokeWeight( 0.5f );
   stroke( 255, 255, 255, 255 );
   
   popMatrix();
 }

 public void mousePressed( )
 {
   // Holding space or z starts a pan or zoom. Any other press arms klickAktiv so that exactly one
   // post can claim the click.
   if ( keyPressed && key == ' ' )
   {
     alteMausPos.setXY( mouseX, mouseY );
     println("mouse pressed");
   }
   else if ( keyPressed && key == 'z' )
   {
     alteMausPos.setXY( mouseX, mouseY );
     println("mouse pressed zoom");
   }
   else
   {
     klickAktiv = true;
   }
 }

 public void mouseDragged( )
 {
   if ( keyPressed && key == ' ' )
   {
     Vector3D delta = new Vector3D();
     delta.setXY( mouseX, mouseY );
     delta.sub( alteMausPos );
     globaleTranslation.add( delta );
    
     alteMausPos.setXY( mouseX, mouseY );
     // translate runs after scale, so a world offset moves the screen by offset * z. Dividing by z
     // keeps the pan in screen pixels: at z 2, a 100 px drag sets the target to 50.
     smoother.setTarget( globaleTranslation.x / smoother.z(), globaleTranslation.y / smoother.z(), smoother.z() );
   }
   else if ( keyPressed && key == 'z' )
   {
     // ERMITTLUNG des Zoom-Faktors
     float zoomFaktor = ( alteMausPos.x - mouseX ) / width;              

     // BERECHNUNG für den Translationsänderung
     Vector3D neuVektor = new Vector3D();
     Vector3D zentrumVektor = new Vector3D();

     Vector3D punkt = alteMausPos.copy();
     Vector3D neuPunkt = alteMausPos.copy();

     neuPunkt.mult( zoomFaktor );
     neuPunkt.sub( alteMausPos );

     point( punkt.x, punkt.y );

     // Dragging left zooms in and dragging right zooms out. alteMausPos stays at the press point,
     // so each drag event applies the whole offset since the press again. Being 90 px left of it in
     // the 900 px window multiplies by e^0.1 per event; the right side divides, so z stays above 0.
     smoother.setTarget( smoother.x(), smoother.y(), smoother.z() * exp( zoomFaktor ) );
   }
 }

 public void keyPressed()
 {
   if ( key == 'c' ) postsErstellen();                                        // Er holt sich zufällig ne Anzahl neuer Posts

   // Resetting the drag origin when space is pressed mid-drag keeps the first pan delta from
   // jumping from an old position.
   if ( key == ' ' && mousePressed == true )                                  // Damit er sich die aktuelle Position merkt
   {                                                                          // wenn er gedragged wird.
     alteMausPos.setXY( mouseX, mouseY );
   }
   if ( key == 'z' && mousePressed == true )                                  
   {                                                                          
   } 
 }

 public void postsErstellen()
 {
   // Löscht erst mal den Baum
   posts.kill();
   posts = null;

   Vector3D startVektor = new Vector3D( );
   Vector3D endVektor = new Vector3D();

   // Yields 1 to 19 posts, so the tree is never empty, which ankerVerbinden needs.
   int anzahl = (int) random( 1, 20 );

   startVektor.setXYZ( 200, 200, 0 );
   endVektor.setXYZ( startVektor.x + anzahl * 25, 200, 0 );
   posts = new Posts( startVektor, endVektor, anzahl, true );                 // Startvektoren, Anzahl, Vertikal / Horizontal-Bool

   // Resets to no pan and zoom 1.
   globaleTranslation.setXYZ( 0, 0, 0 );
   smoother.setTarget(0, 0, 1); 
 }

 public void updateCentroid( )
 {
           // Berechnet den "Centroid" bzw. das Zentrum, um welches sich die Partikel verteilen.

           // Berechnet den Rahmen der Partikel
           float maxX = Float.NEGATIVE_INFINITY;       // Setze Startwerte minimal/maximal, um Verzerrungen zu vermeiden
           float minX = Float.POSITIVE_INFINITY; 
           float minY = Float.POSITIVE_INFINITY;
           float maxY = Float.NEGATIVE_INFINITY;

           // Durchsuche alle Partikel, um den Rahmen zu ermitteln
           for ( int i = 0; i < physics.numberOfParticles(); i++ )
           {
             Particle p = physics.getParticle( i );
             maxX = max( maxX, p.position().x() );
             minX = min( minX, p.position().x() );
             minY = min( minY, p.position().y() );
             maxY = max( maxY, p.position().y() );
           }

           // Zentriere und skaliere das Bild passend
           float breiteInhalt = maxX - minX;
           // The zoom fits the larger side plus a 50 px margin. 400 px of content in the 900 px
           // window gives z 2.
           float hoeheInhalt = maxY - minY;
           if ( hoeheInhalt > breiteInhalt )
           {
             // Wenn kleiner als 1, werde GROESSER, wenn groesser 1, wird KLEINER
             smoother.setTarget( minX + 0.5f * breiteInhalt, minY + 0.5f * hoeheInhalt, height / ( hoeheInhalt + 50 ) );
           }
   
           else {
             smoother.setTarget( minX + 0.5f * breiteInhalt, minY + 0.5f * hoeheInhalt, width / ( breiteInhalt + 50  ) );
           }
 }

 public static void main(String[] args)
 {
   // The name must match this class for PApplet.main to find it.
   PApplet.main(new String[]{"dummy42_rotblau_web"});
 }

 /**
  * Runs from the constructor, so the sample arrays exist before setup creates any Post. Posts pick
  * an entry of each at random, so none of the arrays may be empty.
  */
 private final void initFelder(){beispielTitel=new String[]{"Pfützen, Pfützen","Ein Tag ohne Regen...","Was habt ihr alle mit dem Wetter?","Ich mag Herbstwetter","Schneits bald wieder?","Im September wars schöner","Morgen wird es regnen","Regnet es morgen?","Absoluter Stuss!","Die Regenmacher","Der Sommer lässt auf sich warten!","Regenschirm einpacken!","Meteorologengequassel..."};beispielTexte=new String[]{"Das ist ein furchtbar langer, schwer zu lesener und überaus schlecht geschriebener Text. Dieser Text sollte von ihnen nicht gelesen werden.\n\nLesen Sie immer noch? Ok, dann gibts ne kleine Geschichte. Und wenn sie heute noch lesen, lesen sie immer noch. \nDas ist ein furchtbar langer, schwer zu lesener und überaus schlecht geschriebener Text. \n\nDieser Text sollte von ihnen nicht gelesen werden. Lesen Sie immer noch? Ok, dann gibts ne kleine Geschichte. Und wenn sie heute noch lesen, lesen sie immer noch.","Das ist ein furchtbar langer, schwer zu lesener und überaus schlecht geschriebener Text. Dieser Text sollte von ihnen nicht gelesen werden.","Das ist ein furchtbar langer, schwer zu lesener und überaus schlecht geschriebener Text. Dieser Text sollte von ihnen nicht gelesen werden.\nLesen Sie immer noch? Ok, dann gibts ne kleine Geschichte. Und wenn sie heute noch lesen, lesen sie immer noch. \nDas ist ein furchtbar langer, schwer zu lesener und überaus schlecht geschriebener Text. \n\nDieser Text sollte von ihnen nicht gelesen werden. Lesen Sie immer noch? Ok, dann gibts ne kleine Geschichte. Und wenn sie heute noch lesen, lesen sie immer noch. Das ist ein furchtbar langer, schwer zu lesener und überaus schlecht geschriebener Text. Dieser Text sollte von ihnen nicht gelesen werden.\n\nLesen Sie immer noch? Ok, dann gibts ne kleine Geschichte. Und wenn sie heute noch lesen, lesen sie immer noch. \nDas ist ein furchtbar langer, schwer zu lesener und überaus schlecht geschriebener Text. \n\nDieser Text sollte von ihnen nicht gelesen werden. Lesen Sie immer noch? Ok, dann gibts ne kleine Geschichte. Und wenn sie heute noch lesen, lesen sie immer noch.","Das ist ein furchtbar langer, schwer zu lesener und überaus schlecht geschriebener Text. Dieser Text sollte von ihnen nicht gelesen werden.\nLesen Sie immer noch? Ok, dann gibts ne kleine Geschichte. Und wenn sie heute noch lesen, lesen sie immer noch. \n\nDas ist ein furchtbar langer, schwer zu lesener und überaus schlecht geschriebener Text."};beispielMetaDaten=new String[]{"Geschrieben am 24.06.2006\nvon Otto Beispiel\nOttoBeispiel Hotel Blog","Geschrieben am 29.06.2006\nvon Jens Wolkenberg\nDer Wetterblog","Geschrieben am 05.07.2006\nvon Tobias Muster\nTobis Olalaola-Blog","Geschrieben am 04.07.2006\nvon Pixel Knobbl\nFreaks Online","Geschrieben am 22.06.2006\nvon Ruedi Musterli\nTagesschau Revisited","Geschrieben am 01.02.2006\nvon Fritz Acker\nDer Rüebli-Talk","Geschrieben am 12.07.2006\nvon Leo Nebel\nLeos Tuschlerei"};globaleHoehe=30;}
 public dummy42_rotblau_web(){initFelder();}

 // =======================================================================================================================
 //
 // POST
 //
 // =======================================================================================================================

 class Post 
 {

   Posts elternBaum;
   Posts kinderBaum;
   Posts postsRef;

   Particle linkesPartikel;         // Startpunkt des Posts
   Particle rechtesPartikel;        // Endpunkt des Posts

   Spring meineSpring;
   Attraction meineAttraction;

   Vector3D startPunkt;

   float   relevanz;                // Zufallsfaktor für die Farbe des Posts
   int     anzahlAntworten;         // Anzahl Post-Antworten für Kinder
   int     anzahlEltern;            // Anzahl Eltern-Posts
   
   Gradient verlauf;                // Füllt den Rahmen mit einem Farbverlauf
   int[] verlaufsFarben;

   // Gui - Elemente
   float springLength;
   float springStrength;
   float springDamping;
   float attractionStrength;

   float breite;                    // Breite des Posts
   float hoehe;                     // Hoehe des Posts
   float alteHoehe;                 // Wenn die Hoehe verändert wurde, werden neue Verlaufsfarben errechnet
   float originalHoehe;
   float ersteVergroesserung;       // Zuschlag auf originalHoehe beim Anklicken
   
   int   altersNr;                  // Position des Posts im Baum
   int   anzahlPostsInBaum;

   Vector3D obenLinks;              // Ecken-verwaltung für Offen/Zugeklappten-Status
   Vector3D obenRechts;
   Vector3D untenLinks;
   Vector3D untenRechts;

   float   globalMouseX;            // Aktualisierte Cursorposition für über Posts-Sein
   float   globalMouseY;

   // Inhalt
   String   titel;                  // Drei Infoquellen
   String   inhalt;                 // Text
   String   metaDaten;              // Meta-Informationen zum Post

   boolean overKlick;               // Wurde dieser spezielle Post geklickt?
   boolean postOffen;               // Post offen oder geschlossen?
   boolean artVertikal;             // Post nach unten (true) oder nach oben (false) geöffnet
   boolean baumArt;

   int postFarbe1;
   int postFarbe2;
   int textFarbeZu;
   int textFarbeOffen;
   int titelFarbeZu;
   int titelFarbeOffen;

   boolean ichHabDenKlick;
   
   Post( Vector3D startPunkt, boolean baumArt, int altersNr, int anzahlPostsInBaum ) // Constructor ----------------------------------
   {
     // Must run before partikelErstellen, which reads the spring values.
     initStandardwerte();
     this.startPunkt = startPunkt;
     this.baumArt = baumArt;
     this.altersNr = altersNr;
     this.anzahlPostsInBaum = anzahlPostsInBaum;

     // random gives values in [min, max), so answers are 0 to 19 and parents are 2 to 5.
     anzahlAntworten = (int) random(0, 20);      // Wird verwendet, um die Höhe der Balken dynamisch zu bestimmen.
     anzahlEltern = (int) random( 2, 6);

     partikelErstellen();

     // Inhalte zuteilen
     titel = beispielTitel[ (int) random( beispielTitel.length ) ];
     inhalt = beispielTexte[ (int) random( beispielTexte.length ) ];
     metaDaten = beispielMetaDaten[ (int) random( beispielMetaDaten.length ) ];

     // Berechne ihre Höhe
     hoehe = 10 + 1.5f * anzahlAntworten;
     originalHoehe = hoehe;
     alteHoehe = hoehe;

     ichHabDenKlick = false;

     // Ermittle ihre Relevanz (Maximum aus drei Zufallswerten, damit nicht jedes Balkenende gleich ist).
     for(int i = 0; i < 3; i++)
     {
       float a = random(0, 30);
       // relevanz starts at 0, so it ends up as the largest of three values in [0, 30), which
       // leans towards high values.
       relevanz = max(relevanz, a);
     }

     obenLinks = new Vector3D();
     obenRechts = new Vector3D();
     untenLinks = new Vector3D();
     untenRechts = new Vector3D();

     if(baumArt)
     {
         // Grey from 20 to about 170. The derived colour below can drop below 0 in red, and
         // color() clamps each channel to 0 to 255.
         postFarbe1 =   color(20 + 5 * relevanz, 20 + 5 * relevanz, 20 + 5 * relevanz);
         postFarbe2 =   color(red(postFarbe1) - 80, green(postFarbe1), blue(postFarbe1) + 25);
         textFarbeZu =  color(255,255,255,255);                                  // Weiss für geschlossenen Post
         textFarbeOffen = color(255,255,255,255);                              // Weiss für offenen Post
         titelFarbeZu = color(red(postFarbe2),green(postFarbe2),blue(postFarbe2),220);
         titelFarbeOffen = color(255,255,255,230);
     }
     else
     {
         postFarbe1 =   color(7 * relevanz, 5 * relevanz, 5 * relevanz);
         postFarbe2 =   color(red(postFarbe1) + 150, green(postFarbe1), blue(postFarbe1) - 100);
         textFarbeZu =  color(255,255,255,255);                                  // Weiss für geschlossenen Post
         textFarbeOffen = color(255,255,255,255);                              // Weiss für offenen Post
         titelFarbeZu = color(red(postFarbe2),green(postFarbe2),blue(postFarbe2),220);
         titelFarbeOffen = color(255,255,255,230);
     }

     // Runs last because it needs both colours and hoehe.
     verlaufErstellen();
   }

   public void run()
   {
     errechneEckenUndMaus();

     // Nur wenn er sich in der normalen Ansicht befindet, startet er den Run.
     if (  obenLinks.x * smoother.z() < width - smoother.x() * smoother.z()
        && obenLinks.y * smoother.z() < height - smoother.y()  * smoother.z() 
        && untenLinks.y > 0 - smoother.y()
        && obenRechts.x > 0 - smoother.x())
     {

       breite = obenRechts.x - obenLinks.x;

       zeichneRepraesentant();

       // Holding any key disables post clicks, which leaves space and z for pan and zoom.
       if ( mousePressed && !keyPressed )
       {
         if ( overKlick == false )
         {
           
           // Ist die Maus über meinem Post und darf ich den Klick haben?
           if ( over( ) && (ichHabDenKlick || klickAktiv) )
           {
             overKlick = true;                   // Bestaetigt den Klick

               if ( postOffen == false )                  // Wenn der Post NICHT offen ist, wird er vergroessert
               {     
                 meineSpring.setRestLength( 40 );
                 hoehe = originalHoehe + ersteVergroesserung;
               }
           }
           else
           {
               // Sonst schrumpft der Post
               postSchrumpft( );
               ichHabDenKlick = false;

               if ( postOffen )                          // Wenn er offen ist, werden Titel und Inhalt erneuert.
               {
               zeichneText();
               zeichneTitel();
               }
           }

         }
         // Ansonsten hat er schon einen Klick und es muss ueberlegt werden was mit dem
         else                                     // momentanen Post passieren soll
         {
           // Mauszeiger vergleichen mit Balkenposition
           if ( globalMouseX < obenLinks.x || globalMouseX > obenRechts.x )
           {
             overKlick = false;                  // Mauszeiger ausserhalb des Balkens
             ichHabDenKlick = false;
             // Leaving the bar sideways releases the post and re-arms klickAktiv so another post
             // can take the click.
             klickAktiv = true;
             
             postSchrumpft();
             println("jetzt");
           }
           else
           {
             // Maus unterhalb des Balkens: Post nach unten öffnen
             if ( globalMouseY > ( linkesPartikel.position().y() + (originalHoehe + ersteVergroesserung) / 2) && (ichHabDenKlick || klickAktiv))
             {
               artVertikal = true;
               postOffen = true;
               // obenLinks.y stays fixed for a downward-open post, so the bar's bottom edge
               // follows the cursor.
               hoehe = globalMouseY - obenLinks.y;

               // Clearing klickAktiv stops other posts that run later in the same frame from
               // taking the same click.
               klickAktiv = false;
               ichHabDenKlick = true;

               meineSpring.setRestLength( 200 );
               zeichneText();
               zeichneTitel();

               kinderElternErstellen();
             }
             else if ( globalMouseY < (linkesPartikel.position().y() - (originalHoehe + ersteVergroesserung) / 2) && (ichHabDenKlick || klickAktiv))
             {
               // Maus oberhalb des Balkens: Post nach oben öffnen
               artVertikal = false;
               postOffen = true;
               // For an upward-open post untenLinks.y stays fixed, so the top edge follows the
               // cursor.
               hoehe = untenLinks.y - globalMouseY;

               meineSpring.setRestLength( 200 );
               zeichneText();
               zeichneTitel();

               kinderElternErstellen();

               klickAktiv = false;
               ichHabDenKlick = true;
             }
             else              // Irgendwo anders: Post schliessen
             {
               meineSpring.setRestLength( 40 );
               hoehe = originalHoehe + ersteVergroesserung;
               postOffen = false;

               artVertikal = true;

               zeichneText();
               zeichneLinie();
               zeichneTitel();

               // Trees exist only after an open, so the parent's open count is decremented only
               // when it was incremented.
               if (kinderBaum != null)
               {
                 kinderBaum.kill();
                 elternBaum.kill();
                 kinderBaum = null;
                 elternBaum = null;
                 postsRef.updateOffenePosts(-1);
               }
             }
           }
         }         
       }           // > mousePressed
       else
       {

         // Wenn postOffen, dann wird der Text neu gezeichnet
         if ( postOffen)
         {
           zeichneText();
           zeichneTitel();
         }
         overKlick = false;
        postSchrumpft( );
       }
     }           // < Nur wenn sich in Sichtbereich ist.

     if (kinderBaum != null)
     {
       kinderElternVerschieben( );
       kinderBaum.run();
       elternBaum.run();
     }

     // The gradient is rebuilt only when the height changed since the last frame. verlaufsFarben
     // has one colour per pixel row of the truncated height.
     if ( hoehe != alteHoehe )
     {
       verlaufErstellen( );
     }
     alteHoehe = hoehe;
   }




   public void partikelErstellen()
   {
     linkesPartikel = physics.makeParticle( );
     rechtesPartikel = physics.makeParticle();
     fill(200, 0, 9);

     postSpring(linkesPartikel, rechtesPartikel);
     // hoehe is still 0 here, because it is set after this call. Both particles start exactly at
     // startPunkt, and the spring pushes them apart.
     linkesPartikel.moveTo( startPunkt.x, startPunkt.y + hoehe, 0 );
     rechtesPartikel.moveTo( startPunkt.x, startPunkt.y + hoehe, 0 );
   }

   public void postAttraction( Particle particle1, Particle particle2 )
   {
     for ( int i = 0; i < physics.numberOfParticles(); i++ ) 
     {
       Particle p = physics.getParticle( i );
       if ( particle1 != p && particle1 != particle2 ) // Wenn der Partikel nicht sich selber ist, dann definieren wir eine Anziehung
       {
        meineAttraction = physics.makeAttraction( particle1, p, -attractionStrength, 0 );
       }
     }
   }

   public void postSpring(Particle particle1, Particle particle2)
   {
     // The rest length of this spring sets the bar width: 3 when idle, 40 when selected, 200 when
     // open.
     meineSpring = physics.makeSpring(
     particle1, particle2, springStrength, springDamping, springLength);
   }


   public void zeichneLinie()
   {
     strokeWeight(0.5f);
     stroke( postFarbe2 );
     line( obenLinks.x + breite / 2, obenLinks.y, obenLinks.x + breite / 2, obenLinks.y - 20);
   }

   public void zeichneTitel()
   {
     if( postOffen )
     {
       fill( titelFarbeOffen );
       textFont( fontTitelOffen, 18 );
       // Ein Pixel Luft: Ist die Box genau eine Zeile hoch, fällt die Zeile je nach Rundung von y weg.
       float getextHoehe = textAscent() + textDescent() + 1;
       float textBreite = breite - 10;
       text(titel, obenLinks.x + 5, obenLinks.y + 5, textBreite, getextHoehe );
     }
     else
     {
       fill( titelFarbeZu );
       textFont( fontTitelZu, 30);
       float textBreite = textWidth(titel);
       // The closed title is centred above the bar with its baseline 20 px up, the same height as
       // the line from zeichneLinie.
       text(titel, obenLinks.x + breite / 2 - textBreite / 2, obenLinks.y - 20 );
     }
   }

   public void zeichneText()
   {

     if ( postOffen )
     {
       fill( textFarbeOffen );
       textFont(fontMeta, 9);
       text( metaDaten, obenLinks.x + 5, obenLinks.y + 25, breite - 10, 40 );

       // Content goes below the 40 px metadata box at +25, and is drawn only when more than 80 px
       // of height remain.
       if ( hoehe - 80 > 0 )
       {
         textFont(fontInhaltOffen, 9);
         text( inhalt, obenLinks.x + 5, obenLinks.y + 70, breite - 15, hoehe - 80 );
       }
     }
     else
     {
       textFont(fontInhaltZu, 8);
       fill(textFarbeZu);
       text( inhalt, obenLinks.x + 5, obenLinks.y + 5, breite - 10, hoehe - 10 );
     }
   }



   public void zeichneRepraesentant()
   {
     noStroke( );
     fill( postFarbe1 );

     // Each gradient entry is drawn as a 1 px row below obenLinks.y, with alpha fixed at 200.
     if ( artVertikal )
     {
       for( int i = 0; i < verlaufsFarben.length; i++)
       {
         int farbe = color( red( verlaufsFarben[i] ), green( verlaufsFarben[i] ), blue( verlaufsFarben[i] ), 200f);
         fill( farbe );
         rect(parseInt( obenLinks.x ), parseInt( obenLinks.y + i ), parseInt( breite ), 1 );
       }
     }
     else
     {
       for( int i = verlaufsFarben.length - 1; i >= 0; i--)
       {
         int farbe = color( red( verlaufsFarben[i] ), green( verlaufsFarben[i] ), blue( verlaufsFarben[i] ), 200f);
         fill( farbe );
         rect(parseInt( obenLinks.x ), parseInt( obenLinks.y + i ), parseInt( breite ), 1 );
       }
     }
   }

   public void postSchrumpft( )
   {
     if ( postOffen == false ) // Nur ein geschlossener Post schrumpft
     {
       // Each frame removes a tenth of the remaining excess, so the value approaches its target
       // without ever reaching it. A rest length of 40 becomes 36.3.
       if ( meineSpring.restLength() > springLength )
       {       
         float differenz =  ( meineSpring.restLength() - springLength ) / 10;
         meineSpring.setRestLength( meineSpring.restLength() - differenz ); // Von jetzigem Wert den Unterschied /10 nehmen.
       }

       if ( hoehe > originalHoehe ) // aber noch nicht den originalen Wert erreicht hat
       {
         // A height of 36 shrinking towards 16 becomes 34, then 32.2.
         hoehe = hoehe - (hoehe - originalHoehe) / 10;
       }
     }
   }

   public void errechneEckenUndMaus()
   {
     if(postOffen)
     {
       if ( artVertikal )
       {
         // An open post keeps its near edge where the enlarged closed bar had it, half of
         // originalHoehe + ersteVergroesserung from the particle row, and grows away from it.
         obenLinks.setXYZ( 
           linkesPartikel.position().x(), 
           linkesPartikel.position().y() - ((originalHoehe + ersteVergroesserung) / 2), 
           0 
         );
         obenRechts.setXYZ( 
           rechtesPartikel.position().x(), 
           rechtesPartikel.position().y() - ((originalHoehe + ersteVergroesserung) / 2), 
           0 
         );
         untenLinks.setXYZ( 
           linkesPartikel.position().x(), 
           linkesPartikel.position().y() + hoehe - ((originalHoehe + ersteVergroesserung) / 2), 
           0 
         );
         untenRechts.setXYZ( 
           rechtesPartikel.position().x(), 
           rechtesPartikel.position().y() + hoehe - ((originalHoehe + ersteVergroesserung)/ 2), 
           0 
         );
       }
       else
       {
         obenLinks.setXYZ( 
           linkesPartikel.position().x(), 
           linkesPartikel.position().y() - hoehe + ((originalHoehe + ersteVergroesserung) / 2), 
           0 
         );
         obenRechts.setXYZ( 
           rechtesPartikel.position().x(), 
           rechtesPartikel.position().y() - hoehe + ((originalHoehe + ersteVergroesserung) / 2), 
           0 
         );
         untenLinks.setXYZ( 
           linkesPartikel.position().x(), 
           linkesPartikel.position().y() + ((originalHoehe + ersteVergroesserung) / 2), 
           0 
         );
         untenRechts.setXYZ( 
           rechtesPartikel.position().x(), 
           rechtesPartikel.position().y() + ((originalHoehe + ersteVergroesserung)/ 2), 
           0 
         );
       }
     }
     else
     {
       // A closed bar is centred vertically on the particle row.
       obenLinks.setXYZ( 
         linkesPartikel.position().x(), 
         linkesPartikel.position().y() - hoehe / 2, 
         0 
       );
       obenRechts.setXYZ( 
         rechtesPartikel.position().x(), 
         rechtesPartikel.position().y() - hoehe / 2, 
         0 
       );
       untenLinks.setXYZ( 
         linkesPartikel.position().x(), 
         linkesPartikel.position().y() + hoehe / 2, 
         0 
       );
       untenRechts.setXYZ( 
         rechtesPartikel.position().x(), 
         rechtesPartikel.position().y() + hoehe /2, 
         0 
       );
     }

     // Mausposition in Koordinaten der gezoomten und verschobenen Ansicht
     globalMouseX =  mouseX / smoother.z() - smoother.x();
     // draw scales first and then translates, so a screen point is (world + t) * z. This inverts
     // that: at z 2 and t.x 50, mouseX 300 gives 100.
     globalMouseY =  mouseY / smoother.z() - smoother.y();
   }

   public boolean over( )
   {
     // Bounds are inclusive on all four edges.
     if(globalMouseX >= obenLinks.x 
     && globalMouseX <= obenRechts.x
     && globalMouseY >= obenLinks.y
     && globalMouseY <= untenLinks.y)
     {
       println("drin");
       return true;
     }
     else return false;   
   }



   public void verlaufErstellen()
   {
     verlauf = null;

     verlauf = new Gradient();
     verlauf.addColor( 0, postFarbe1 );
     // hoehe is truncated, so a height of 36.9 gives 36 rows.
     verlauf.addColor( parseInt(hoehe), postFarbe2 );
     verlaufsFarben = verlauf.calcGradient( 0, parseInt(hoehe) );
   }

   public void kinderElternErstellen()
   {
     // Trees are built only once per opening, and only when there are answers. anzahlEltern is
     // always 2 to 5, so the parent tree is never empty.
     if(kinderBaum == null && anzahlAntworten > 0)
     {
       Vector3D start;
       Vector3D ende;
       
       // vorne
       start = new Vector3D();
       ende = new Vector3D();
       
       // Each open post widens its own tree by 200 px through Posts.run.
       postsRef.updateOffenePosts(1);
       
       if( artVertikal )
       {
         // Answers start at the corner on the open side and run 25 px per post to the right.
         // Parents end at the opposite corner and extend to the left.
         start.setXYZ( untenRechts.x, untenRechts.y, 0);
         ende.setXYZ( untenRechts.x + anzahlAntworten * 25, untenRechts.y, 0 );
       }
       
       else
       {
         start.setXYZ( obenRechts.x, obenRechts.y, 0);
         ende.setXYZ( obenRechts.x + anzahlAntworten * 25, obenRechts.y, 0 );
       } 
         
       kinderBaum = new Posts( start, ende, anzahlAntworten, true ); 
       
       // hinten
       if( artVertikal )
       {
         start.setXYZ( untenLinks.x  - anzahlEltern * 25, untenLinks.y, 0);
         ende.setXYZ( untenLinks.x, untenLinks.y, 0 );
       }
       
       else
       {
         start.setXYZ( obenLinks.x - anzahlEltern * 25 , obenLinks.y, 0);
         ende.setXYZ( obenLinks.x, obenLinks.y, 0 );
       }
       
       elternBaum = new Posts( start, ende, anzahlEltern, false );
     }
   }

   public void kinderElternVerschieben()
   {
      if( artVertikal )
      {
        // Called each frame before the trees run, so the trees' anchored ends follow the post's
        // current corners.
        kinderBaum.sollSystemStart.setXYZ( untenRechts.x, untenLinks.y, 0 );
        elternBaum.sollSystemEnd.setXYZ( untenLinks.x, untenRechts.y, 0 );
      }
      else
      {
        kinderBaum.sollSystemStart.setXYZ( obenRechts.x, obenRechts.y, 0 );
        elternBaum.sollSystemEnd.setXYZ( obenLinks.x, obenLinks.y, 0 );
      }
   }

   public void postsRef(Posts r)
   {
     postsRef = r;
   }

   public void mouseReleased()
   {
     overKlick = false;
   }

   public void kill()
   {
     linkesPartikel.kill( );
     rechtesPartikel.kill( );
     if(kinderBaum != null)
     {
       kinderBaum.kill();
       elternBaum.kill();
       kinderBaum = null;
       elternBaum = null;
     }
   }

   /**
    * Per-post spring values: a short rest length of 3 for an idle bar. The bar starts closed and
    * opening downwards.
    */
   private final void initStandardwerte(){springLength=3;springStrength=0.3f;springDamping=0.2f;attractionStrength=10f;ersteVergroesserung=20;overKlick=false;postOffen=false;artVertikal=true;}

 }


 // =======================================================================================================================
 //
 // POSTS
 //
 // =======================================================================================================================

 class Posts 
 {

   ArrayList postListe;
   ArrayList springListe;
   ArrayList attractionListe;

   Particle ersterAnker;                     // Die beiden gebundenen "Anker"-Partikel
   Particle letzterAnker;                    // Die beiden gebundenen "Anker"-Partikel

   Vector3D systemStart;                         // Aktuelle Positionen von ERSTERANKER, LETZTERANKER
   Vector3D systemEnd;

   Vector3D sollSystemStart;                         // Sollpositionen, denen die Anker folgen
   Vector3D sollSystemEnd;


   // Diese Werte gelten für die Federn und Anziehungen zwischen den Posts.
   float springLength;
   float springStrength;
   float attractionStrength;
   float springDamping;

   int     anzahlPosts;
   int     partikelStartBestand;
   boolean baumArt;                                    // Kinder-Baum (true) oder Eltern-Baum (false)
   int     anzahlOffenePosts;

   private final void initWerte()
   {
     // Springs between neighbouring posts and anchors: rest length 0.1 and strength 1.7 pull
     // neighbours close together.
     springLength = 0.1f;
     springStrength = 1.7f;
     attractionStrength = 50.0f;
     springDamping = 0.1f;
   }

   Posts(Vector3D start, Vector3D ende, int anzahl, boolean baumArt )
   {
     initWerte();
     // The passed vectors are kept without copying. kinderElternErstellen hands both of its trees
     // the same start and ende objects, so those trees share their target vectors. Each
     // constructor uses the values set just before its call.
     this.sollSystemStart = start;
     this.sollSystemEnd = ende;
     this.systemStart = start;
     this.systemEnd = ende;
     this.anzahlPosts = anzahl;
     this.baumArt = baumArt;
     
     // Basis for the index arithmetic in ankerVerbinden.
     partikelStartBestand = physics.numberOfParticles();
     anzahlOffenePosts = 0;
     
     postListe = new ArrayList();
     springListe = new ArrayList();
     attractionListe = new ArrayList();

     // This order matters: the anchors must take the first two particle slots, and the posts must
     // exist before ankerVerbinden reads them by index.
     ankerErstellen( );
     postsErstellen( );
     ankerVerbinden( );
   }

   public void run()
   {
     for(int i = 0; i < postListe.size(); i++)
     {
       ((Post) postListe.get(i)).run();
     }

     // Verschiebe Anker, um neuen Platz für Posts zu machen
     Vector3D endVektor = new Vector3D();
     Vector3D startVektor = new Vector3D();

     if( baumArt )
     {
       // Target for the last anchor: 25 px per post plus 200 px per open post. For a start at 450
       // with 4 posts and one open post, that is 750.
       float xPlatz = sollSystemStart.x + anzahlPosts * 25 + anzahlOffenePosts * 200;
       // Anker schrittweise an die Sollposition annähern
       float ankerX = letzterAnker.position().x() + ((xPlatz - letzterAnker.position().x()) / 30) ;

       startVektor.setXYZ( sollSystemStart.x, sollSystemStart.y, 0 );
       endVektor.setXYZ( ankerX, sollSystemStart.y, 0 );

       fill( 0, 0, 200 );
     }
     else
     {
       // Mirror image for parent trees: the end anchor stays at its target and the first anchor
       // eases leftwards.
       float xPlatz = sollSystemEnd.x - anzahlPosts * 25 - anzahlOffenePosts * 200;

       // Anker schrittweise an die Sollposition annähern
       float ankerX = ersterAnker.position().x() - ((ersterAnker.position().x() - xPlatz) / 30) ;

       startVektor.setXYZ( ankerX, sollSystemEnd.y, 0 );
       endVektor.setXYZ( sollSystemEnd.x, sollSystemEnd.y, 0 );

       fill( 0, 0, 200 );
     }

     ankerVerschieben( startVektor, endVektor );
   }

   public void ankerErstellen( )
   {
     // Erzeuge Partikel
     ersterAnker = physics.makeParticle( );
     letzterAnker = physics.makeParticle( );

     // Positioniere Partikel
     ersterAnker.moveTo( systemStart.x, systemStart.y, systemStart.z );
     letzterAnker.moveTo( systemEnd.x, systemEnd.y, systemEnd.z );

     // fixiere die "Anker"
     ersterAnker.makeFixed();
     letzterAnker.makeFixed();
   }

   public void postsErstellen( )
   {
     for ( int i = 0; i < anzahlPosts; i++ )
     {
       Vector3D position = new Vector3D();
       
       float x = 0;

       if ( baumArt )
       {
         // Even spacing from start to end. With 200 to 450 and 10 posts the spacing is 25: 200,
         // 225, 250.
         x = sollSystemStart.x + ( (sollSystemEnd.x - sollSystemStart.x) / anzahlPosts ) * i;
       }
       else
       {
         // For parent trees the start is end minus 25 * n, so this evaluates to start minus 25 *
         // i. With end 300 and 4 posts: 200, 175, 150, 125.
         x = sollSystemEnd.x - anzahlPosts * 25 - ( (sollSystemEnd.x - sollSystemStart.x) / anzahlPosts ) * i;
       }
       // New posts appear at the cursor height, converted into view coordinates.
       position.setXYZ(x, mouseY / smoother.z() - smoother.y(), 0);
       
       fill(0, 200, 0);
       
       Post p = new Post( position, baumArt, i, anzahlPosts );
       postListe.add( p );
       if(i > 0)
       {
         // Verbindet den linken Partikel dieses Posts mit dem rechten Partikel des vorherigen
         abstandSpring( physics.getParticle( physics.numberOfParticles() - 2 ), physics.getParticle( physics.numberOfParticles() - 3 ) );
       }
       p.postsRef(this);
       }
   }

   public void ankerVerbinden( ) 
   {
     // Referenzpunkt
     Particle anfang = physics.getParticle( partikelStartBestand );
     Particle erstesPostPartikel = physics.getParticle(  partikelStartBestand + 2 );
     
     Particle letztesPostPartikel = physics.getParticle( physics.numberOfParticles() - 1 );
     Particle ende = physics.getParticle( partikelStartBestand + 1 );

     // Verbinde die Anker mit Federn an den ersten und letzten Post
     abstandSpring( anfang, erstesPostPartikel );
     abstandSpring( letztesPostPartikel, ende );
   }

   // Wer zieht wieviel an auf welcher Stärke?
   public void abstandAttraction( Particle particle1, Particle particle2 )
   {
     for ( int i = 0; i < physics.numberOfParticles(); i++) 
     {
       Particle p = physics.getParticle( i );
       if ( particle1 != p && particle1 != particle2 )// Wenn der Partikel nicht sich selber ist, dann definieren wir eine Anziehung
       {
          Attraction anziehung = physics.makeAttraction( particle1, p, -attractionStrength, 10f ); // negative Anziehung = Abstossung
          attractionListe.add( anziehung );
       }
     }
   }

   // Zwei Partikel miteinander? distanzieren!
   public void abstandSpring( Particle von, Particle bis )
   {
     Spring s = physics.makeSpring(
     von, bis, springStrength, springDamping, springLength);
     springListe.add( s );
   }

   public void ankerVerschieben( Vector3D start, Vector3D ende)
   {
     // Copies, so the anchor positions no longer share objects with the target vectors they
     // aliased after construction.
     systemStart = start.copy();
     systemEnd = ende.copy();

     ersterAnker.moveTo( systemStart.x, systemStart.y, systemStart.z );
     letzterAnker.moveTo( systemEnd.x, systemEnd.y, systemEnd.z );
   }

   public void updateOffenePosts( int modus )
   {
     anzahlOffenePosts += modus;
     println(anzahlOffenePosts);
   }

   public void kill()
   {
     // Kills the anchors and each post's particles and nested trees.
     ersterAnker.kill();
     letzterAnker.kill();
     for(int i = 0; i < postListe.size(); i++)
     {
       ((Post) postListe.get(i)).kill();
     }
   }
 }


 // =======================================================================================================================
 //
 // Gradient
 //
 // =======================================================================================================================


 class Gradient
 {

   /**
    * Builds a colour ramp between colour points. Points must be added in ascending position,
    * because calcGradient scans them in order.
    */
   private class GradPoint
   {
     int pos;     // Position
     int col;    // Farbe

      GradPoint(final int _pos, final int _col)
      {
       pos = _pos;
       col = _col;
      }
   }

   private GradPoint[] gradient;
   private int numColors;

    Gradient()
    {
     numColors = 0;
    }

    // Neue Farbe dem Verlauf hinzufuegen. 
    public void addColor(final int _pos, final int _col)
    {
     if (numColors == 0)
     {
       gradient = new GradPoint[1];
       gradient[numColors] = new GradPoint(_pos, _col);
       numColors++;
       return;
     }
     // The array grows by one per point, and the earlier points are copied over.
     final GradPoint[] _newGrad = new GradPoint[++numColors];
     System.arraycopy(gradient, 0, _newGrad, 0, _newGrad.length - 1);
     _newGrad[ _newGrad.length - 1 ] = new GradPoint(_pos, _col);
     gradient = _newGrad;
    }

    // Erzeuge aus 2 int-Werten einen per linearer
    // interpolation mit float-Wert.
    // von 0 bis 1 gemischten Wert.
    public int mix(final int first, final int second, final float proz)
    {
      // The cast truncates towards zero.
      return (int)(first + (second - first) * proz);
    }

    // Mische 2 Farben.
    // _col1, _col2 sind die zu mischenden Farben, _proz (0..1) gibt an,
    // wieviel von _col2 noch in der Mischung enthalten sein soll (wobei
    // 0 _col1 und 1 _col2 entsprechen.
    public int blend(final int _col1, final int _col2, final float _proz)
    {
      // The top shift keeps alpha together with red. With equal alpha the alpha bits cancel in the
      // difference, so only red is mixed.
      return (mix(_col1 >> 16, _col2 >> 16, _proz) << 16)
      | (mix((_col1 >> 8) & 0xff, (_col2 >> 8) & 0xff, _proz) << 8)
      | (mix(_col1 & 0xff, _col2 & 0xff, _proz));
    }

    // Errechnet den Farbverlauf ab der Position _pos fuer _laenge Schritte.
    // Anders gesagt, diese Methode errechnet einen Sub-Gradienten.
    public int[] calcGradient(final int _pos, final int _laenge)
    {
     final int[] _grad = new int[_laenge];
     int _colIdx = numColors - 1; // letzte Farbe nehmen
     int _i = 0;
     final int _end = _pos + _laenge;
     int _idx = 0;
     int _startIdx = 0;
     // A negative _pos starts at 0.
     if (_pos > -1)
     {
       _startIdx = _pos;
     }
     _i = _startIdx;
     // Picks the segment whose next point lies beyond the start. If there is none, the index stays
     // at the last colour.
     for (int j = 0; j < numColors; j++)
     {
       if (gradient[j].pos > _i)
       {
         _colIdx = j - 1;
         j = numColors;
       }
     }
     float _step = (_colIdx < (numColors - 1)) ?
     1.0f / (gradient[_colIdx + 1].pos - gradient[_colIdx].pos) : 0.0f;
     while (_i < _end)
     {
       // With points at 0 and 40, row 10 gives 0.25. The last row, 39, gives 0.975, so the end
       // colour is never fully reached.
       float _proz = (_i - gradient[_colIdx].pos) * _step;
      
       // Moves to the next segment once past its end point, at most one segment per row.
       if (  _proz > 1.0f)
       {
         _colIdx++;
         _step = (_colIdx < (numColors - 1)) ?
         1.0f / (gradient[_colIdx + 1].pos - gradient[_colIdx].pos) : 0.0f;
         _proz = (_i - gradient[_colIdx].pos) * _step;
       }
       // Past the last point the last colour is used unblended.
       _grad[_idx++] = (_colIdx < (numColors - 1)) ?
       blend(gradient[_colIdx].col, gradient[_colIdx + 1].col, _proz) :
       gradient[_colIdx].col;
       _i++;
     }
     return _grad;
    }
 }
}
