/*
 * Event object carrying the File of a changed head image.
 */
package rwp.profile.export

import java.io.File

class HeadImageChangedEvent(val file: File)
