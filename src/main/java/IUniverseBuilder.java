import javax.media.j3d.BranchGroup;

/**
 * The steps UniversePanel.create() runs, in this order, to build the scene before it goes live.
 */
public interface IUniverseBuilder {

  BranchGroup createUniverse();

  void createLighting(BranchGroup scene);

  void createBackground(BranchGroup scene);

  void addContent(BranchGroup scene);

  void positionUser();
}
