public interface SceneRegistry {
    /**
     * Columns and rows of each division a scene can be cut into.
     */
    final static byte[][] divisions = { 
    		{ 3, 3}, 
    		{ 4, 5}, 
    		{ 6, 6} };
    /**
     * All scenes are built once, when this interface is first initialized.
     */
    final static Scene[] scenes = {    		
    		new BounceScene(),
    		new BilliardScene(),
    		new HighwayScene(),
    		new SlotReels(),
    		new FishingScene(),
    		new ParticleScene(),
    		new ParticleScene2(),
    		new MultiBoxScene() 
    		};
    /**
     * Index 6 selects ParticleScene2.
     */
    final static byte[] defaultScene = { 6 };
}
