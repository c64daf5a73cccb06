// Stand-in for the data-transport job priorities.
package T1

enum class JobPriority { DEFAULT, HIGHEST, VERY_LOW }
