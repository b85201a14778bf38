/*
 * A Swing panel that hosts a Java 3D canvas and its SimpleUniverse. A builder is given through set
 * and must be present before create, which has it build the root branch, add lighting, background
 * and content, and position the user, in that order. Only then is the branch attached to the
 * universe. getViewer widens the back clip distance before handing back the view platform
 * transform.
 */
import com.sun.j3d.utils.universe.SimpleUniverse;
import com.sun.j3d.utils.universe.ViewingPlatform;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;

import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.TransformGroup;
import javax.swing.JPanel;

public class UniversePanel extends JPanel {
   
   private static final int _WIDTH=512;
   private static final int _HEIGHT=512;
   
   private SimpleUniverse _universe;
   private BranchGroup _rootScene;

   // Ref to the builder of the universe
   private IUniverseBuilder _universeBuilder=null;

   Canvas3D _canvas;


   public UniversePanel(){
       this(_WIDTH, _HEIGHT);
   }


   public UniversePanel(int width, int height){

     setLayout(new BorderLayout());
     setOpaque(false);
     setPreferredSize(new Dimension(width, height)); 
          
     // The canvas needs the graphics configuration that SimpleUniverse prefers in order to render.
     final GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();

     _canvas=new Canvas3D(config);
     add("Center",_canvas);

     //NOTE: Canvas3D can have the focus only if its parent (JPanel) is
     //      added.
     _canvas.setFocusable(true);
     _canvas.requestFocus();
     // The universe is bound to this canvas, so its view draws here.
     _universe=new SimpleUniverse(_canvas);

   } 

   public void set(IUniverseBuilder builder){
      _universeBuilder=builder;
   }

   /**
    * Each builder step receives the same root branch and fills it before it is attached.
    */
   public void create (){
       // Build the universe Scene Graph
       _rootScene=_universeBuilder.createUniverse();

       // Setting lighting
       _universeBuilder.createLighting(_rootScene);

       // Setting background
       _universeBuilder.createBackground(_rootScene);

       // Adding contents
       _universeBuilder.addContent(_rootScene);

       // Position the viewer/user
       _universeBuilder.positionUser();

       // The branch is attached last so that it goes live only after it is complete.
       _universe.addBranchGraph(_rootScene);
   }


   ViewingPlatform getViewPlatform(){
      return _universe.getViewingPlatform();
   }

   TransformGroup getViewer(){
      ViewingPlatform viewplatform= getViewPlatform();
      // The back clip distance reuses the panel width, 512, so distant content stays visible.
      viewplatform.getViewers()[0].getView().setBackClipDistance(_WIDTH);
      return  viewplatform.getViewPlatformTransform();
   }
}
