/*
 * Holds every argument of one ComposeHelper.render call and repeats that call when invoked with a
 * Composer, ignoring the second argument and returning Unit.
 */
package unnamed;

public final class RecomposeAction implements Function2 {

   public final Task2 owner;
   public final Style style;
   public final int flags;
   public final IconPadding typography;
   public final ContentLambda body;
   public final ContentBlock content;
   public final Shape shape;
   public final Colors colors;
   public final boolean enabled;


   public RecomposeAction(Task2 owner, Style style, boolean enabled, Colors colors, Shape shape, IconPadding typography, ContentBlock content, ContentLambda body, int flags) {
      this.owner = owner;
      this.style = style;
      this.enabled = enabled;
      this.colors = colors;
      this.shape = shape;
      this.typography = typography;
      this.content = content;
      this.body = body;
      this.flags = flags;
   }

   @Override
   public final Object invoke(Object composerArg, Object changed) {
      Composer composer = (Composer)composerArg;
      // The lowest bit of the stored flags is forced on before BitUtils.updateFlags; for example,
      // stored flags of 6 are passed in as 7.
      int updatedFlags = BitUtils.updateFlags(this.flags | 1);
      Task2 owner = this.owner;
      Style style = this.style;
      boolean enabled = this.enabled;
      Colors colors = this.colors;
      Shape shape = this.shape;
      IconPadding typography = this.typography;
      ContentBlock content = this.content;
      ContentLambda body = this.body;
      // All captured fields are final, so every invocation repeats the same call and only the
      // composer differs.
      ComposeHelper.render(owner, style, enabled, colors, shape, typography, content, body, composer, updatedFlags);
      return Unit.a;
   }
}
